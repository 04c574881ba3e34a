/*
 * Paints one channel's EPG entry: it fills the background, tiles the info-field image along the
 * top row, then draws the item that setChannel() stored. The height is the larger of three
 * small-font lines or one thumbnail plus half a line. For example, with a font height of 12 and a
 * thumbnail width of 40, 36 < 40, so the height is 46.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPreview extends PanelView {

	private Channel channel;
	private int channelIndex;

	public ItemPreview() {
		Theme.getInfoFieldImage();
	}
	
	public void paint(Graphics g, int x, int y, int width, int height) {
		g.setColor(Theme.colorEpgInfoFieldBackground);
		g.fillRect(x, y, width, height);
		Drawing.tileImageRow(Theme.getEpgInfoFieldImage(), g, x, y, width, Graphics.TOP | Graphics.LEFT);
		
		Drawing.drawEpgItem(channel, channelIndex, false, false, false, false, g, x + Layout.itemPadding, y, width, measureHeight(g));
	}
	
	public void setChannel(Channel channel, int index) {
		this.channel = channel;
		this.channelIndex = index;
	}
	
	public int measureHeight(Graphics g) {
		if (Layout.smallFont.getHeight() * 3 < Layout.thumbnailWidth) {
			return Layout.thumbnailWidth + Layout.smallFont.getHeight() / 2;
		} else {
			return Layout.smallFont.getHeight() * 3;
		}
	}
}

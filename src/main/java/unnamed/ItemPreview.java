package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPreview extends PanelView {

	private Channel channel;
	private int channelIndex;

	public ItemPreview() {
		Theme.getInfoFieldImage();
	}
	
	public void paint(Graphics g, int x, int y, int width, int height) {
		g.setColor(Theme.colorTitle);
		g.fillRect(x, y, width, height);
		Drawing.drawImageBar(Theme.getEpgInfoFieldImage(), g, x, y, width, 20);
		
		Drawing.drawChannelItem(channel, channelIndex, false, false, false, false, g, x + Layout.margin, y, width, measureHeight(g));
	}
	
	public void setChannel(Channel channel, int index) {
		this.channel = channel;
		this.channelIndex = index;
	}
	
	public int measureHeight(Graphics g) {
		if (Layout.font.getHeight() * 3 < Layout.itemWidth) {
			return Layout.itemWidth + Layout.font.getHeight() / 2;
		} else {
			return Layout.font.getHeight() * 3;
		}
	}
}

/*
 * Status strip drawn at the top of a canvas. It fills the background, tiles the status-field image
 * along its bottom edge, and shows the current time: right-aligned beside a clipped title, or
 * centred when no title is set. The height is the small font height, raised to at least 12 on
 * canvases wider than 128 pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBar implements Drawable {
	
    private String title;
    private int height;

    public TitleBar(final BaseCanvas owner) {
        height = Layout.smallFont.getHeight();
    	Theme.getStatusFieldImage();
        
        if (height < 12 && owner.getWidth() > 128) {
        	height = 12;
        }
    }
    
    public final void paint(Graphics gc, int x, int y, int width, int clipHeight) {
    	gc.setColor(Theme.colorStatusFieldBackground);
    	gc.fillRect(x, y, width, height);
    	
        Drawing.tileImageRow(Theme.getStatusFieldImage(), gc, x, y + height, width, Graphics.BOTTOM | Graphics.LEFT);
        gc.setFont(Layout.smallFont);
        gc.setColor(Theme.colorFont);
        String timeString = TimeUtil.currentTime();
		if (title != null) {
        	// The title starts one padding in, or two and a half paddings when
        	// PlatformDetector.platform is 1; with padding 8 that is 8 or 20.
        	int capLeftWidth = Layout.itemPadding + (PlatformDetector.platform == 1 ? Layout.itemPadding + Layout.itemPadding / 2 : 0);
        	// The title width is the bar width minus two paddings and the width of the time text.
        	// The time is then drawn right-aligned at the bar width minus two paddings.
        	int maxTitleWidth = width - (Layout.itemPadding << 1);
            maxTitleWidth -= gc.getFont().stringWidth(timeString);
			Drawing.drawClippedText(gc, title,
					x + capLeftWidth, y, maxTitleWidth);

			gc.drawString(timeString, width - (Layout.itemPadding << 1), y,
					Graphics.TOP | Graphics.RIGHT);
		} else {
			gc.drawString(timeString, width / 2, y,
					Graphics.TOP | Graphics.HCENTER);
		}
    }
    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        return false;
    }
    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return false;
    }
    public void setCanvas(BaseCanvas owner) {
    }
    public final int measureHeight(Graphics gc) {
        return height;
    }
    public final void setTitle(String title) {
        this.title = title;
    }
    public final int getHeight() {
        return height;
    }
    
    public boolean handlePress(int x, int y) {
        return false;
    }

    public boolean containsPoint(int x, int y) {
        return false;
    }
}

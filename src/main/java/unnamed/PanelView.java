package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelView implements Drawable {
    protected int headerHeight = 40;
    protected Carousel child;

    public PanelView() {
        Theme.getInfoFieldImage();
    }

    public void paint(Graphics g, int x, int y, int screenWidth, int screenHeight) {
        g.setColor(Theme.accent);
        g.fillRect(x, y, screenWidth, screenHeight);
        Drawing.drawImage(Theme.getInfoFieldImage(), g, x, y, screenWidth, 20);
        g.setColor(Theme.textboxColor);
        if (this.child != null) {
            this.child.paint(g, x, y + this.headerHeight, screenWidth, screenHeight);
        }
    }

    public final boolean handlePress(int x, int y) {
        if (this.child != null) {
            return this.child.handleKey(x, y);
        }
        return false;
    }

    public final boolean handleRelease(int x, int y) {
        if (this.child != null) {
            return this.child.handleInput(x, y);
        }
        return false;
    }

    public final void handleEvent(BaseCanvas event) {
        if (this.child != null) {
            this.child.setScreen(event);
        }
    }

    public int measureHeight(Graphics g) {
        return this.headerHeight + (this.child != null ? this.child.getItemHeight(g) : 0);
    }

    public final void setChild(Carousel item) {
        this.child = item;
    }
}

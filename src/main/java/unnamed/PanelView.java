package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelView implements Drawable {
    protected int headerHeight = 40;
    protected Carousel child;

    public PanelView() {
        Theme.getInfoFieldImage();
    }

    public void paint(Graphics g, int x, int y, int screenWidth, int screenHeight) {
        g.setColor(Theme.colorAccent);
        g.fillRect(x, y, screenWidth, screenHeight);
        Drawing.tileImageRow(Theme.getInfoFieldImage(), g, x, y, screenWidth, 20);
        g.setColor(Theme.colorMuted);
        if (this.child != null) {
            this.child.paint(g, x, y + this.headerHeight, screenWidth, screenHeight);
        }
    }

    public final boolean handleKeyPressed(int x, int y) {
        if (this.child != null) {
            return this.child.handleKeyPressed(x, y);
        }
        return false;
    }

    public final boolean handleKeyRepeated(int x, int y) {
        if (this.child != null) {
            return this.child.handleKeyRepeated(x, y);
        }
        return false;
    }

    public final void setItemListener(BaseCanvas event) {
        if (this.child != null) {
            this.child.setItemListener(event);
        }
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    public int measureHeight(Graphics g) {
        return this.headerHeight + (this.child != null ? this.child.measureHeight(g) : 0);
    }

    public final void setChild(Carousel item) {
        this.child = item;
    }
}

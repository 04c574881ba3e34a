/*
 * Paints a panel with a solid background and a tiled header image row, then draws an optional
 * Carousel child offset below a header band. Key presses, key repeats and canvas assignment are
 * forwarded to the child. Pointer input is never claimed. The reported height is the header band
 * plus whatever the child measures.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelView implements Drawable {
    /**
     * Offset in pixels between the panel top and where the child is drawn, also counted in
     * measureHeight.
     */
    protected int headerHeight = 40;
    protected Carousel child;

    public PanelView() {
        Theme.getInfoFieldImage();
    }

    public void paint(Graphics g, int x, int y, int width, int height) {
        g.setColor(Theme.colorInfoFieldBackground);
        g.fillRect(x, y, width, height);
        // The image row is tiled across the full width starting at the top-left corner, over the
        // background fill.
        Drawing.tileImageRow(Theme.getInfoFieldImage(), g, x, y, width, Graphics.TOP | Graphics.LEFT);
        g.setColor(Theme.colorMiniMenuBackground);
        if (this.child != null) {
            this.child.paint(g, x, y + this.headerHeight, width, height);
        }
    }

    /**
     * Returns the child's answer, or false when no child is set, so the caller can treat the key
     * as unhandled.
     */
    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        if (this.child != null) {
            return this.child.handleKeyPressed(keyCode, gameAction);
        }
        return false;
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        if (this.child != null) {
            return this.child.handleKeyRepeated(keyCode, gameAction);
        }
        return false;
    }

    public final void setCanvas(BaseCanvas canvas) {
        if (this.child != null) {
            this.child.setCanvas(canvas);
        }
    }

    /**
     * Always false, so presses are never consumed here and never reach the child.
     */
    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    public int measureHeight(Graphics g) {
        // For example, a 40-pixel header with a child measuring 120 gives 160; with no child the
        // panel is just 40 tall.
        return this.headerHeight + (this.child != null ? this.child.measureHeight(g) : 0);
    }

    public final void setChild(Carousel item) {
        this.child = item;
    }
}

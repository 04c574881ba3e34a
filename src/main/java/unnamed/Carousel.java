/*
 * Horizontal menu of ChannelCell icons used by VideoScreen. Left and right keys move a wrapping
 * selection, report the new cell to the listener and repaint the canvas; any other key goes to the
 * listener's onMenuKey. paint splits the given width among the cells, one pixel per separator, and
 * highlights the selected cell. setCanvas must be called before the first arrow key, since those
 * handlers repaint through it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Carousel implements Drawable {
    private BaseCanvas screen;
    private Vector items = new Vector();
    private VideoScreen listener;
    private int selectedIndex;
    /**
     * The height is fixed by the theme field image; measureHeight reports it and paint uses it for
     * vertical centring.
     */
    private int itemHeight = Theme.getMiniMenuFieldImage().getHeight();
    private int itemWidth;

    public Carousel() {
        Theme.getMiniMenuSeparatorImage();
        Theme.getMiniMenuSelectorImage();
    }

    public final int measureHeight(Graphics g) {
        return this.itemHeight;
    }

    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        // When the digit 4 key reports the LEFT game action it goes to the listener instead of
        // moving the selection; KEY_NUM6 is treated the same way on the RIGHT branch.
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            // Wraps around: LEFT from the first cell goes to the last, e.g. with 5 items index 0
            // becomes 4.
            if (this.selectedIndex == 0) {
                this.selectedIndex = this.items.size() - 1;
            } else {
                --this.selectedIndex;
            }

            if (this.listener != null) {
                this.listener.onMenuSelected(this.getSelectedItem());
            }

            this.screen.repaint();
            return true;
        } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            // Wraps the other way: RIGHT from the last cell returns to index 0.
            if (this.selectedIndex == this.items.size() - 1) {
                this.selectedIndex = 0;
            } else {
                ++this.selectedIndex;
            }

            if (this.listener != null) {
                this.listener.onMenuSelected(this.getSelectedItem());
            }

            this.screen.repaint();
            return true;
        } else {
            return this.listener != null ? this.listener.onMenuKey(this.getSelectedItem(), keyCode, gameAction) : false;
        }
    }

    /**
     * A held arrow key keeps stepping through the cells, one cell per repeat event.
     */
    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return this.handleKeyPressed(keyCode, gameAction);
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        Drawing.tileImageRow(Theme.getMiniMenuFieldImage(), g, x, y, width, Graphics.TOP | Graphics.LEFT);
        // leave one pixel per separator between cells
        width -= this.items.size() - 1;
        // Integer division leaves a remainder, which goes to the middle cell. E.g. width 100 with
        // 5 items: 100 - 4 = 96, itemWidth 19, remainder 1, so cell 2 is 20 wide and the cells
        // plus separators still fill 100.
        this.itemWidth = width / this.items.size();
        int remainder = width - this.itemWidth * this.items.size();

        for(int index = 0; index < this.items.size(); ++index) {
            int cellWidth = this.itemWidth + (index == this.items.size() / 2 ? remainder : 0);
            ChannelCell cell = (ChannelCell)this.items.elementAt(index);
            boolean selected = index == this.selectedIndex;
            int centerX = x + cellWidth / 2;
            int centerY = y + this.itemHeight / 2;
            if (selected) {
                Drawing.tileImageRow(Theme.getMiniMenuSelectorImage(), g, x, y, cellWidth, Graphics.TOP | Graphics.LEFT);
            }

            g.drawImage(cell.getIcon(), centerX, centerY, Graphics.VCENTER | Graphics.HCENTER);
            // x moves past the cell, the separator is drawn there, and the increment below skips
            // its one-pixel column; that increment also runs after the last cell.
            x += cellWidth;
            if (index != this.items.size() - 1) {
                g.drawImage(Theme.getMiniMenuSeparatorImage(), x, y, Graphics.TOP | Graphics.LEFT);
            }

            ++x;
        }

    }

    public final void setCanvas(BaseCanvas screen) {
        this.screen = screen;
    }

    public final void addItem(ChannelCell cell) {
        this.items.addElement(cell);
    }

    public final void setListener(VideoScreen listener) {
        this.listener = listener;
    }

    public final void resetSelection(int index) {
        this.selectedIndex = 2;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final ChannelCell getSelectedItem() {
        // Used by both arrow handlers to pass the newly selected cell to the listener.
        return (ChannelCell)this.items.elementAt(this.selectedIndex);
    }

    public final ChannelCell getItem(int index) {
        return (ChannelCell)this.items.elementAt(index);
    }

    public final void setItem(ChannelCell cell, int index) {
        this.items.setElementAt(cell, 4);
    }
}

/*
 * Draws a scrolling vertical list of ListItemView rows into a given rectangle and moves a
 * selection through it with the up and down keys. paint works out how many rows fit, draws a
 * scroll thumb when one is needed, and paints rows from topIndex until the height runs out;
 * selectable rows paint themselves, and the rest are drawn here with an optional icon and optional
 * centring. Key handling wraps the selection at both ends, moves topIndex using the visibleCount
 * left by the last paint or updateScroll, notifies the selection listener and repaints the canvas,
 * so setCanvas must be called before keys reach a non-empty list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemListView implements Drawable {
    protected BaseCanvas canvas;
    /**
     * Elements are ListItemView objects; setItems may swap in the caller's own vector.
     */
    protected Vector items;
    protected int selectedIndex = 0;
    /**
     * Index of the first row drawn; rows before it are scrolled out of view.
     */
    protected int topIndex = 0;
    /**
     * Holds countVisibleItems' result, which is one less than the number of rows that fit, so 0
     * means a single row fits; paint and updateScroll set it and key handling reads it.
     */
    private int visibleCount = 0;
    protected int left;
    /**
     * Running y position during paint: reset to contentY + 2, then advanced one row at a time.
     */
    protected int rowY;
    private int alignment;
    private int scrollOffset = 0;
    protected ProgramListener selectionListener;
    protected ChannelListScreen changeListener;
    /**
     * Clip height captured by measureHeight and returned by getMeasuredHeight.
     */
    private int clipHeight;

    public ItemListView(int alignment) {
        this.alignment = alignment;
        items = new Vector();
    }

    private ItemListView() {
    }

    public void paint(Graphics g, int contentX, int contentY, int contentWidth, int contentHeight) {
        g.setFont(Layout.smallFont);
        left = contentX;
        // Two pixels of top margin; availableHeight below subtracts the same two.
        rowY = contentY + 2;

        // Clear background
        g.setColor(Theme.colorBrowseBackground);
        g.fillRect(contentX, contentY, contentWidth, contentHeight);

        // Calculate total items height
        int itemCount = items.size();
        // An empty list leaves only the cleared background, and visibleCount keeps its previous
        // value.
        if (itemCount == 0) return;

        // The scrollbar's total height assumes every row is as tall as the first; for example, 10
        // items with row height 18 and halfLineHeight 4 give 220.
        int singleItemHeight = ((ListItemView) items.elementAt(0)).getRowHeight() + Layout.halfLineHeight;
        int totalItemsHeight = itemCount * singleItemHeight;
        int availableHeight = contentHeight - 2;

        // Draw items
        visibleCount = countVisibleItems(availableHeight);
        // visibleCount was just refreshed for this height, so the next key press scrolls against
        // the current size.
        int firstVisibleIndex = topIndex;

        // drawScrollThumb returns whether a scrollbar was drawn; when it was, the rows are
        // narrowed by the bar's width.
        boolean needsScrollbar = Drawing.drawScrollThumb(g, firstVisibleIndex, itemCount,
            contentWidth - Layout.thirdLineHeight, contentY, Layout.thirdLineHeight,
            availableHeight + 2, totalItemsHeight, Theme.colorScrollbarBackground, Theme.colorScrollbar);

        if (needsScrollbar) {
            contentWidth -= Layout.thirdLineHeight;
        }

        ListItemView item = null;
        boolean selected = false;
        // Rows are drawn while their top is above endY, so the last row may extend past the
        // available height.
        int endY = availableHeight + rowY;

        for (int i = firstVisibleIndex; i < itemCount && rowY < endY; ++i) {
            item = (ListItemView) items.elementAt(i);
            selected = i == selectedIndex;

            // Draw selection highlight
            if (selected) {
                // The highlight frame covers the row plus half of the half-line gap below it.
                Drawing.drawFrame(g, left, rowY, contentWidth, item.getRowHeight() + Layout.halfLineHeight / 2);
                g.setColor(Theme.colorSelectedText);
            }

            if (item.isSelectable()) {
                item.paintItem(i, g, left, rowY, contentWidth, selected);
            } else {
                drawNonSelectableItem(g, item, left, rowY, contentWidth);
            }

            // Advances by the same row-plus-gap step used in the height estimates above.
            rowY += item.getRowHeight() + Layout.halfLineHeight;
        }
    }

    public boolean handleKeyPressed(int keyCode, int gameAction) {
        // An empty or absent list returns false before the canvas is touched.
        if (this.items == null || this.items.size() == 0)
            return false;

        boolean handled = false;
        // UP key (not from the '2' key)
        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            if (this.selectedIndex == 0) {
                this.selectedIndex = this.items.size() - 1;
                // Wrapping to the last row shows the final page; for example, 10 items with
                // visibleCount 3 (four rows fit) give topIndex 6, showing rows 6 to 9.
                this.topIndex = this.items.size() - this.visibleCount - 1;
            } else {
                --this.selectedIndex;
                // Scrolls only when the selection moves above the top row.
                if (this.selectedIndex < this.topIndex)
                    this.topIndex = this.selectedIndex;
            }
            handled = true;
            if (this.selectionListener != null) {
                this.selectionListener.onItemSelected(this.getSelectedItem());
            }
        }
        // DOWN key (not from the '8' key)
        else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            if (this.selectedIndex == this.items.size() - 1) {
                this.selectedIndex = 0;
                this.topIndex = 0;
            } else {
                ++this.selectedIndex;
                // Because visibleCount is one less than the number of rows that fit, with topIndex
                // 0 and visibleCount 3, moving to index 4 (the fifth row) scrolls down by one.
                if (this.selectedIndex > this.topIndex + this.visibleCount)
                    ++this.topIndex;
            }
            handled = true;
            if (this.selectionListener != null) {
                this.selectionListener.onItemSelected(this.getSelectedItem());
            }
        }

        // Repaints after any key, including keys that were not handled.
        this.canvas.repaint();
        return handled;
    }

    /**
     * Recomputes visibleCount for the given height, then picks topIndex from selectedIndex: 0
     * while the selection is on the first page, the last page when it is near the end, and
     * otherwise the selection itself. For example, with 20 items, visibleCount 4 and selection 7,
     * the selection is not at most 3 and not at least 15, so topIndex becomes 7.
     */
    public void updateScroll(int availableHeight) {
        this.visibleCount = countVisibleItems(availableHeight);

        if (this.selectedIndex <= this.visibleCount - 1) {
            this.topIndex = 0;
        } else if (this.selectedIndex >= this.items.size() - this.visibleCount - 1) {
            this.topIndex = this.items.size() - this.visibleCount - 1;
        } else {
            this.topIndex = this.selectedIndex;
        }
    }

    private void drawNonSelectableItem(Graphics g, ListItemView item, int x, int y, int width) {
        g.setColor(Theme.colorItemText);
        // alignment 0 draws left-aligned, any other value centres the row
        if (this.alignment != 0) {
            if (item.getIcon() != null) {
                int imageBlockWidth = item.getIcon().getWidth() + Layout.itemPadding;
                int titleWidth = g.getFont().stringWidth(item.getLabel());
                int totalWidth = imageBlockWidth + titleWidth;
                int centerX = width / 2;
                // The start is measured from 0 rather than from x; for example, width 200, a
                // 16-pixel icon with padding 4 and a 60-pixel title give a total of 80 and startX
                // 60.
                int startX = centerX - totalWidth / 2;
                g.drawImage(item.getIcon(), startX, y, Graphics.TOP | Graphics.LEFT);
                startX += item.getIcon().getWidth() + Layout.itemPadding;
                g.drawString(item.getLabel(), startX, y, Graphics.TOP | Graphics.LEFT);
            } else {
                // Only title, center it
                int titleWidth = g.getFont().stringWidth(item.getLabel());
                int centerX = width / 2;
                int titleStartX = centerX - titleWidth / 2;
                g.drawString(item.getLabel(), titleStartX, y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (item.getIcon() != null) {
                g.drawImage(item.getIcon(), x + Layout.itemPadding, y, Graphics.TOP | Graphics.LEFT);
                // The icon sits padding in from x; the text starts after the icon plus padding on
                // both of its sides.
                x += item.getIcon().getWidth() + Layout.itemPadding * 2;
            }
            Drawing.drawClippedText(g, item.getLabel(), x, y, width);
        }
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        // A repeated key steps the selection exactly as a single press does.
        return handleKeyPressed(keyCode, gameAction);
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    /**
     * Appends each element in order; the selection and scroll position are left unchanged.
     */
    public final void addItems(Vector items) {
        for (int i = 0; i < items.size(); ++i)
            this.items.addElement(items.elementAt(i));
    }

    /**
     * Keeps a reference to the given vector rather than a copy; null becomes an empty vector, and
     * both selection and scroll return to the top.
     */
    public final void setItems(Vector newItems) {
        if (newItems == null) {
            this.items = new Vector();
        } else {
            this.items = newItems;
        }
        this.selectedIndex = 0;
        this.topIndex = 0;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Empties the current vector in place, which also empties a vector that was passed to
     * setItems; selectedIndex and topIndex are not reset.
     */
    public final void clearItems() {
        this.items.removeAllElements();
    }

    public final ListItemView getSelectedItem() {
        // Returns null for an empty list; otherwise selectedIndex must lie within the vector.
        return this.items.size() > 0 ? (ListItemView) this.items.elementAt(this.selectedIndex) : null;
    }

    public final void setSelectedIndex(int index) {
        // No bounds check is made and topIndex is not adjusted; updateScroll recomputes topIndex
        // from the new index.
        this.selectedIndex = index;
    }

    /**
     * Adds row-plus-gap heights from item 0, not from topIndex, and returns the index of the last
     * row that fits whole. For example, rows of 20 in a height of 50 reach 60 at index 2 and
     * return 1; if all rows fit, it returns size - 1, and an empty list gives -1.
     */
    private int countVisibleItems(int availableHeight) {
        int usedHeight = 0;
        int itemCount = this.items.size();
        int index;
        for (index = 0; index < itemCount;
             ++index) {
            ListItemView item;
            if ((usedHeight += (item = (ListItemView) this.items.elementAt(index)).getRowHeight() + Layout.halfLineHeight) > availableHeight) {
                return index - 1;
            }
        }
        return index - 1;
    }

    public final void setCanvas(BaseCanvas canvas) {
        this.canvas = canvas;
    }

    public final int measureHeight(Graphics g) {
        // Records the current clip height so that getMeasuredHeight can report it later without a
        // Graphics object.
        this.clipHeight = g.getClipHeight();
        return g.getClipHeight();
    }

    public final int getMeasuredHeight() {
        return this.clipHeight;
    }

    public final void setSelectionListener(ProgramListener listener) {
        this.selectionListener = listener;
    }

    public final void setChangeListener(ChannelListScreen listener) {
        this.changeListener = listener;
    }
}

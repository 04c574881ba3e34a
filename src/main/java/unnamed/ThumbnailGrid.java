package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* Grid view of item thumbnails.
*/
public final class ThumbnailGrid extends ItemListView {


	/** This many items is in a single row. */
	private int columns = 0;
	
	/** Number of rows we can fit into available height. */
	private int visibleRows = 0;
	
	/** Total number of rows in grid. */
	private int rowCount = 0;
	
	/** Padding between items. */
	private int gap = 0;

	// *** LAYOUT VARIABLES ***
	
	/** Width and height of a single item. */
	private int itemSize = Layout.thumbnailWidth;
	
	/** X coordinate of first row in grid. */
	private int startX;
	
	
	public ThumbnailGrid() {
		super(0);
	}
	
	public void paint (Graphics g, int x, int y, int width, int height) {
		g.setFont(Layout.smallFont);
		// use the width of the first item that has an image
		this.itemSize = Layout.thumbnailWidth;
		int t = 0;
		ListItemView item = null;
		
		if (items != null && items.size() != 0) {
			while (t < items.size()) {
				item = (ListItemView)items.elementAt(t);
				if (item.getIcon() != null) {					
					this.itemSize = item.getIcon().getWidth();
					break;
				}
				t++;
			}
		}
		
		int listSize = items.size();	
		
		// paint background
		g.setColor(Theme.colorBrowseBackground);
		g.fillRect(x, y, width, height);
		
		if (items.size() == 0) return;
			
		int itemX = x, itemY = y, itemWidth = width;
		
		itemWidth -= Layout.thirdLineHeight;
		
		// set number of colums inside a row		
		int fittingColumns = (itemWidth - Layout.itemPadding) / itemSize;

		int displayOffset = (itemWidth > 176) ? 2 : ((itemWidth > 128) ? 1 : 0);
		this.columns = fittingColumns - displayOffset;
		
		// limit the column count for some screen widths
		if (this.columns > 4 && g.getClipWidth() == 240) {
			this.columns = 4;
		}
		if (g.getClipWidth() > 320 && itemSize <= 32) {
			this.columns = this.columns - 2;
		}
	
		this.gap = ((itemWidth - (this.columns*itemSize)) / (columns + 1));
	
		this.visibleRows = height / (itemSize + gap);
				
		left = itemX + gap;
		rowY = itemY + Layout.itemPadding;
				
		boolean hasScroll = false;
		
		rowCount = (listSize / columns) + ((listSize % columns != 0) ? 1 : 0);
			
		hasScroll = Drawing.drawScrollThumb(g, this.topIndex, rowCount, itemWidth,itemY, Layout.thirdLineHeight,
				height, rowCount * (itemSize + gap) + (gap/2), Theme.colorScrollbarBackground, 
							Theme.colorScrollbar);
		
		// add scroll width
		if (!hasScroll) 
			itemWidth += Layout.thirdLineHeight;

		
		// calculate grid offset - where it starts, given width
		startX = (itemWidth - (this.columns * (itemSize + gap)) + gap) / 2;
		left = startX;
		
		
		int i = 0;	
		int k = topIndex * columns;
		
		// offset for top item if scrolled
		if (topIndex != 0) {
			k = k - columns;
			rowY = rowY - (itemSize + gap);
		}		
		
		while (k < listSize && rowY < y + height) {
			item = (ListItemView)items.elementAt(k);
			boolean selected = (k == selectedIndex);					
			drawThumbnail(g, item, left, rowY, itemSize, selected, k);	
		
			if ((i+1) % this.columns == 0) {
				left = startX;
				rowY = rowY + itemSize + gap;
			} else {
				left = left + itemSize + gap;
			}
			i++;
			k++;
		}
	}
	
	/** Draws one item: its image, or its number on a plain square, plus its badge. */
	private static void drawThumbnail(Graphics g, ListItemView item, int itemX, int itemY, int size,
			boolean selected, int index) {
		g.setColor(0xEEEEEE);
		if (selected) {
			g.setColor(Theme.colorGridSelector);
			g.drawRect(itemX - 2, itemY - 2, size + 3, size + 3);
			g.drawRect(itemX - 3, itemY - 3, size + 5, size + 5);
		}
		if (item.getIcon() == null) {
			g.setColor(Theme.colorInfoFieldBackground);
			g.fillRect(itemX, itemY, size, size);
			g.setColor(Theme.colorItemText);
			g.drawString("" + (index + 1), itemX + size / 2,
					itemY + size / 2 + g.getFont().getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			g.drawImage(item.getIcon(), itemX, itemY, Graphics.TOP | Graphics.LEFT);
		}
		if (item.getOverlayIcon() != null) {
			g.drawImage(item.getOverlayIcon(), itemX, itemY + size, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	public final void updateScroll(int availableHeight) {
		int visibleItems = columns * visibleRows;
		visibleItems -= 1;
		
		if (selectedIndex <= visibleItems) {
			topIndex = 0;
			return;
		} else {
			if (selectedIndex < topIndex * columns) {
				topIndex = selectedIndex / columns;
			}
			while (topIndex * columns + visibleItems <= selectedIndex) {
				topIndex++;
			}
		}
	}

	
	
	public final boolean handleKeyPressed(int keyCode, int gameAction) {
		boolean processed = false;
		
		if (items.size() == 0) return false;
		
		// number keys are excluded from the direction checks
		if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {			
			if (selectedIndex >= columns) {
				selectedIndex = selectedIndex - columns;
				if (selectedIndex < topIndex * columns) {
					topIndex--;
				}
				if (selectionListener != null) {
					selectionListener.onItemSelected(getSelectedItem());
				}
			}
			processed = true;
		} else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			if (items.size() - selectedIndex > columns) {
				selectedIndex = selectedIndex + columns;
				if (selectedIndex + 1 > (topIndex + visibleRows) * columns) {
					topIndex++;
				}
				if (selectionListener != null) {
					selectionListener.onItemSelected(getSelectedItem());
				}
			}
			processed = true;
		} else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
			// wrap from the first item to the last
			if (selectedIndex == 0) {
				selectedIndex = items.size() - 1;
				if (visibleRows <= items.size()/columns) {
					topIndex = (items.size()/columns) - visibleRows + 
							((items.size() % columns != 0) ? 1 : 0);
				}
			} else if (selectedIndex % columns == 0) {
				selectedIndex--;
				if (selectedIndex < topIndex * columns){
					topIndex--;
				}
			} else {
				selectedIndex--;
			}
			
			if (selectionListener != null) {
				selectionListener.onItemSelected(getSelectedItem());
			}
			processed = true;
		} else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
			// wrap from the last item to the first
			if (selectedIndex == items.size() - 1) {
				selectedIndex = 0;
				topIndex = 0;
			} else if ((selectedIndex + 1) % columns == 0) {
				selectedIndex++;
				if (selectedIndex + 1 > (topIndex + visibleRows) * columns) {
					topIndex++;
				}
			} else {
				selectedIndex++;
			}
			
			if (selectionListener != null) {
				selectionListener.onItemSelected(getSelectedItem());
			}
			processed = true;
		}
		canvas.repaint();
		return processed;
	}
}

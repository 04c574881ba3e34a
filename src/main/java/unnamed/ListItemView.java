/*
 * Contract for rows of a custom list: text, icons, row height, whether a row can be selected, and
 * how it draws itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ListItemView {
   String getLabel();

   Image getIcon();

   Image getOverlayIcon();

   int getRowHeight();

   boolean isSelectable();

   void paintItem(int index, Graphics graphics, int x, int y, int width, boolean selected);
}

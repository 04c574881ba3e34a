package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ListItemView {
   String getLabel();

   Image getIcon();

   Image getSelectedIcon();

   int getItemCount();

   boolean isSelectable();

   void paint2(int index, Graphics graphics, int x, int y, int width, boolean selected);
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ListItemView {
   String getTitle();

   Image getContent();

   Image getHeader();

   int getItemCount();

   boolean isSelectable();

   void paint(int index, Graphics graphics, int x, int y, int width, boolean selected);
}

/*
 * Contract for drawn components: painting in a box, measuring height, hit testing, handling
 * presses and taking its canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface Drawable
{
  public abstract void paint(Graphics graphics, int x, int y, int width, int height);

  public abstract boolean containsPoint(int x, int y);

  public abstract boolean handlePress(int x, int y);

  public abstract void setCanvas(BaseCanvas canvas);

  public abstract int measureHeight(Graphics graphics);

  public abstract boolean handleKeyPressed(int keyCode, int gameAction);

  public abstract boolean handleKeyRepeated(int keyCode, int gameAction);
}

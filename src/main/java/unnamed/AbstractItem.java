/*
 * Abstract canvas that doubles as an entry in a module list. As a list row it gives its module
 * name as the label and a fixed 20-pixel height. It has no icon or overlay, is never selectable
 * and draws nothing itself. Subclasses fill moduleName and implement onActivate; the Runnable run
 * body is empty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractItem extends BaseCanvas implements ListItemView, Runnable {
    protected String moduleName;
    private String moduleUrl;
    protected boolean active = false;

    /**
     * Called when the module is chosen; EpgScreen's version routes the work to the live channel
     * list module rather than showing itself.
     */
    public abstract void onActivate();

    public void run() {
    }

    public final String getModuleName() {
        return this.moduleName;
    }

    public final String getModuleUrl() {
        return this.moduleUrl;
    }

    public final void setModuleUrl(String moduleUrl) {
        this.moduleUrl = moduleUrl;
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paintItem(int index, Graphics g, int x, int y, int width, boolean selected) {
    }

    public final String getLabel() {
        return this.moduleName;
    }

    public final Image getIcon() {
        return null;
    }

    public final int getRowHeight() {
        return 20;
    }

    /**
     * Plain pass-through to the BaseCanvas height, left overridable unlike the row metrics above.
     */
    public int getHeight() {
        return super.getHeight();
    }

    public final Image getOverlayIcon() {
        return null;
    }
}

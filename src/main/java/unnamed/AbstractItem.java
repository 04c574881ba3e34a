package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractItem extends BaseCanvas implements ListItemView, Runnable {
    protected String title;
    private String subtitle;
    protected boolean active = false;

    public abstract void onActivate();

    public void run() {
    }

    public final String getTitle2() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paintItem(int index, Graphics g, int x, int y, int width, boolean selected) {
    }

    public final String getLabel() {
        return this.title;
    }

    public final Image getIcon() {
        return null;
    }

    public final int getRowHeight() {
        return 20;
    }

    public int getHeight() {
        return super.getHeight();
    }

    public final Image getOverlayIcon() {
        return null;
    }
}

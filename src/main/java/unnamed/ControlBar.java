/*
 * Draws the panel shown on the video screen. The panel is either a five-bar volume meter or the
 * current channel's EPG row, with a child view painted below. It reads volume and the selected
 * channel from the VideoScreen on every paint, so it holds no copy of that state. measureHeight
 * computes the row height once and caches it in headerHeight, with -1 meaning not yet computed.
 * setExtraHeight overwrites it with a larger value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ControlBar extends PanelView {

    private VideoScreen videoScreen;
    private boolean selected = false;
    private boolean arrowsVisible = true;
    private boolean switching = false;
    private boolean focused = false;

    public ControlBar(VideoScreen videoScreen) {
        this.videoScreen = videoScreen;
        // The returned images are not kept; paint fetches them from Theme again.
        Theme.getArrowDownImage();
        Theme.getArrowUpImage();
        this.headerHeight = -1;
    }

    public final int measureHeight(Graphics graphics) {
        if (this.headerHeight == -1) {
            // The row is tall enough for three small-font lines, or for a thumbnail plus half a
            // line when the thumbnail is taller.
            this.headerHeight = Layout.smallFont.getHeight() * 3 < Layout.thumbnailWidth
                    ? Layout.thumbnailWidth + Layout.smallFont.getHeight() / 2
                    : Layout.smallFont.getHeight() * 3;
        }
        // The child's height is added on every call, and the child must be set before measuring.
        return this.headerHeight + this.child.measureHeight(graphics);
    }

    public final void setExtraHeight(int h) {
        this.headerHeight = Layout.smallFont.getHeight() * 3 < Layout.thumbnailWidth
                ? Layout.thumbnailWidth + Layout.smallFont.getHeight() / 2 + h
                : Layout.smallFont.getHeight() * 3 + h;
    }

    public final void paint(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(Theme.colorInfoFieldBackground);
        graphics.fillRect(x, y, w, h);
        Drawing.tileImageRow(Theme.getInfoFieldImage(), graphics, x, y, w, Graphics.TOP | Graphics.LEFT);

        // The focus outline appears only while the volume meter is shown or the bar is not
        // switching.
        if (this.focused && (this.selected || !this.switching)) {
            graphics.setColor(Theme.colorInfoFieldFrame);
            graphics.drawRect(x, y, w - 1, h - 1);
        }

        int contentY = y + (h - this.child.measureHeight(graphics)) / 2;

        if (this.arrowsVisible && (this.selected || !this.switching)) {
            graphics.drawImage(Theme.getArrowUpImage(), x + 4, contentY - Layout.itemPadding / 4, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(Theme.getArrowDownImage(), x + 4, contentY + Layout.itemPadding / 4, Graphics.TOP | Graphics.LEFT);
        }

        if (this.selected) {
            int iconX = x + 8 + Theme.getArrowUpImage().getWidth();
            graphics.drawImage(Theme.getVolumeControlImage(),
                    iconX,
                    y + this.headerHeight / 2, Graphics.VCENTER | Graphics.LEFT);

            // Five volume bars, each narrower than the one above, lit from 100% down in steps of 20
            int volW = Theme.getVolumeControlImage().getWidth();
            int volH = volW / 5;
            int volStep = volW / 5;
            int volStart = 100;
            int startY = (this.headerHeight - (volH * 5 + 4)) / 2;
            int posX = iconX + Theme.getVolumeControlImage().getWidth() + Layout.itemPadding / 3;
            int posY = y + startY;

            for (int i = 0; i < 5; i++) {
                int color = this.videoScreen.getVolume() >= volStart ? Theme.colorVolumeBar : Theme.colorVolumeBackground;
                graphics.setColor(color);
                graphics.fillRect(posX, posY, volW, volH);
                volW -= volStep;
                posY += volStep + 1;
                volStart -= 20;
            }
        } else if (this.videoScreen.getSelectedChannel() != null) {
            // switching is passed as drawEpgItem's changingChannel flag, so a switching bar shows the
            // changing-channel message instead of programme details. The channel number is shown
            // one-based.
            Drawing.drawEpgItem(this.videoScreen.getSelectedChannel(), this.videoScreen.getSelectedNumber() + 1,
                    this.switching, false, false, false, graphics,
                    x + 8 + Theme.getArrowUpImage().getWidth(), y, w, h - this.child.measureHeight(graphics));
        }

        if (this.child != null) {
            // The child is painted below the fixed row, starting headerHeight pixels down.
            int childY = y + this.headerHeight;
            this.child.paint(graphics, x, childY, w, h - this.headerHeight);
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setArrowsVisible(boolean visible) {
        this.arrowsVisible = visible;
    }

    public final boolean isSwitching() {
        return this.switching;
    }

    public final void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    private ControlBar() {
    }
}

/*
 * Paints one fixed-height header row: a filled background with a tiled strip along its bottom
 * edge, an optional image at the left, a title line and a second line beneath it. The setters
 * decide the content. In program mode the program's image, or else the channel logo, is shown and
 * the program label fills the second line; otherwise a channel logo or subscription icon is shown
 * with the subtitle string. The row ignores all input and reports its fixed height from
 * measureHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RowRenderer implements Drawable {
    /**
     * The height is two and a half small-font lines, or the thumbnail height plus half a line when
     * the text would be shorter than the thumbnail; for example, font height 12 gives 30, and with
     * a thumbnail of 36 the row becomes 42. It is computed once, when the instance is created.
     */
    private int rowHeight =
            Layout.smallFont.getHeight() * 2 + Layout.smallFont.getHeight() / 2 < Layout.thumbnailHeight ?
                    Layout.thumbnailHeight + Layout.smallFont.getHeight() / 2 :
                    Layout.smallFont.getHeight() * 2 + Layout.smallFont.getHeight() / 2;
    private Channel channelInfo;
    private Subscription textItem;
    private Program program;
    private String subtitle;
    /**
     * When true, paint reads program and channelInfo without null checks, so both must be set
     * first.
     */
    private boolean programMode;

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // Fill main background
        g.setColor(Theme.colorTopInfoFieldBackground);
        g.fillRect(x, y, width, this.rowHeight);

        // Draw tiled panel background along the row's bottom edge
        Image panelTile = Theme.getTopInfoFieldImage();
        // Anchored BOTTOM|LEFT at y + rowHeight, so the tiles sit against the row's bottom edge.
        Drawing.tileImageRow(panelTile, g, x, y + this.rowHeight, width, Graphics.BOTTOM | Graphics.LEFT);

        int padding = Layout.itemPadding;
        int textStartX = x + padding;

        if (this.programMode) {
            Image logo = null;
            // The program's own image takes precedence over the channel logo.
            if (this.program.getImage() != null) {
                logo = this.program.getImage();
            } else if (this.channelInfo.getLogo() != null) {
                logo = this.channelInfo.getLogo();
            }

            if (logo != null) {
                // Draw logo at left center
                g.drawImage(logo, textStartX, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                // The overlay icon is drawn over the logo at the same anchor point.
                if(this.channelInfo.getOverlayIcon() != null)
                    g.drawImage(this.channelInfo.getOverlayIcon(), textStartX, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);

                // Text moves right by the logo's width plus half the padding.
                textStartX += logo.getWidth() + padding / 2;
            }
        } else if (this.channelInfo != null && this.channelInfo.getLogo() != null) {
            g.drawImage(this.channelInfo.getLogo(), textStartX, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            if(this.channelInfo.getOverlayIcon() != null)
                g.drawImage(this.channelInfo.getOverlayIcon(), textStartX, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);

            textStartX += this.channelInfo.getLogo().getWidth() + padding / 2;
        } else if (this.textItem != null && this.textItem.getIcon() != null) {
            g.drawImage(this.textItem.getIcon(), textStartX, y + this.rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            textStartX += this.textItem.getIcon().getWidth() + padding / 2;
        }


        // Calculate title Y position
        int titleY = y + padding / 4;

        // Draw title
        g.setColor(Theme.colorInfoFieldFont);
        g.setFont(Layout.smallFont);

            // The channel name, drawn bold, takes precedence over the subscription name; the font
            // is set back to small so that the second line is measured with it.
            if (this.channelInfo != null) {
                g.setFont(Layout.boldFont);
                g.drawString(channelInfo.getChannelName(), textStartX, titleY, Graphics.TOP | Graphics.LEFT);
                g.setFont(Layout.smallFont);
            } else if (this.textItem != null) {
                g.drawString(this.textItem.getName(), textStartX, titleY, Graphics.TOP | Graphics.LEFT);
            }

        // Draw text lines under title
        int subtitleY = y + (g.getFont().getHeight() - padding / 4);

        // subtitleY is one small-font height below y, less a quarter of the padding; for example,
        // y 0, font height 12 and padding 8 give 10, and the second line is drawn at 14.
        if (this.programMode) {
            // Draw status icon if available
            if (this.program.getIcon() != null) {
                g.drawImage(this.program.getIcon(), textStartX,
                        subtitleY + padding / 2 + g.getFont().getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                textStartX += Theme.getAlarmImage().getWidth() + padding / 2; // alarm icon dimensions
            }

            // Draw program title
            Drawing.drawClippedText(g, this.program.getLabel(),
                    textStartX,
                    subtitleY + padding / 2, width);
        } else if (this.subtitle != null) {
            // Draw single subtitle line
            g.drawString(subtitle, textStartX, subtitleY + padding / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        return false;
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return false;
    }

    public final void setCanvas(BaseCanvas canvas) {
    }

    public final boolean handlePress(int x, int y) {
        return false;
    }

    public final boolean containsPoint(int x, int y) {
        return false;
    }

    /**
     * Returns the fixed row height without consulting the graphics context.
     */
    public final int measureHeight(Graphics g) {
        return this.rowHeight;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setChannelInfo(Channel channelInfo) {
        this.channelInfo = channelInfo;
    }

    public final void setTextItem(Subscription textItem) {
        this.textItem = textItem;
    }

    public final void setProgramMode(boolean programMode) {
        this.programMode = programMode;
    }

    public final void setProgram(Program program) {
        this.program = program;
    }
}

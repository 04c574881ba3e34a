/*
 * Holds the drawing helpers shared by the list and video screens: a scroll thumb, a repeated image
 * row, word-wrapped and ellipsized text, a rounded selection frame, one EPG channel row and
 * nearest-neighbour image shrinking. drawEpgItem builds on the others: it uses drawClippedText for
 * single lines and drawWrappedText for status messages. drawFrame uses tileImageRow for its bottom
 * edge. Most helpers leave the Graphics colour and font changed, so callers must set their own
 * before drawing anything else. Theme and Layout supply every colour, image and font, so those
 * values must be ready before any helper is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Drawing {

    /**
     * Draws a proportional thumb in the track only when content is taller than the viewport, and
     * returns false otherwise so the caller can hide the bar. Example: h 100 and totalHeight 400
     * give a thumb 25 pixels high. position 50 with range 200 places it 25 pixels down. range must
     * be nonzero.
     */
    public static boolean drawScrollThumb(Graphics graphics, int position, int range, int x, int y, int w, int h,
            int totalHeight, int trackColor, int thumbColor) {
        if (h >= totalHeight)
            return false;

        int thumbH = h * h / totalHeight;
        int thumbY = position * h / range;

        // The colour 0xFFFFFFFF means the track is not filled, and only the thumb is drawn over
        // whatever is already there.
        if (trackColor != 0xFFFFFFFF) {
            graphics.setColor(trackColor);
            graphics.fillRect(x, y, w, h);
        }

        graphics.setColor(thumbColor);
        // The thumb is inset by one pixel on each side, so a thumb under 3 pixels tall or a track
        // under 3 pixels wide draws nothing visible.
        graphics.fillRect(x + 1, y + thumbY + 1, w - 2, thumbH - 2);

        return true;
    }

    /**
     * Draws the image once for every pixel column from startX through startX + length inclusive,
     * which is length + 1 draws one pixel apart; a one-pixel slice image gives a continuous strip.
     */
    public static void tileImageRow(Image image, Graphics graphics, int startX, int startY, int length, int anchor) {
        for (int x = startX; x < startX + length + 1; x++) {
            graphics.drawImage(image, x, startY, anchor);
        }
    }

    // Words may start with <b>, <i> or <u>; the font is reset to the small font after a word with a closing tag.
    public static int drawWrappedText(Graphics graphics, String[] words, int startX, int startY, int clipWidth, int fontHeight) {
        // Returns the number of line breaks taken, not the number of lines, so text that fits on
        // one line returns 0 and null returns 0.
        if (words == null)
            return 0;

        int currentX = startX;
        int lineCount = 0;
        int wordCount = words.length;
        int spaceWidth = graphics.getFont().stringWidth(" ");

        // The font chosen by an opening tag stays in effect for later words until a word with a
        // closing tag; it is not restored on return.
        for (int i = 0; i < wordCount; i++) {
            String word = words[i];

            if (word.startsWith("<b>")) {
                word = StringUtil.replaceAllOccurrences(word, "<b>", "");
                graphics.setFont(Layout.boldFont);
            } else if (word.startsWith("<i>")) {
                word = StringUtil.replaceAllOccurrences(word, "<i>", "");
                graphics.setFont(Layout.italicFont);
            } else if (word.startsWith("<u>")) {
                word = StringUtil.replaceAllOccurrences(word, "<u>", "");
                graphics.setFont(Layout.underlineFont);
            }

            String stripped = stripClosingTag(word);
            boolean tagClosed = stripped.length() != word.length();

            int wordWidth = graphics.getFont().stringWidth(stripped);
            // clipWidth is compared with an absolute x position, not a width measured from startX.
            // A word wider than the line is never moved down when it starts a line; it is drawn
            // there and runs past the edge.
            if (currentX + wordWidth > clipWidth && currentX != startX) {
                lineCount++;
                startY += fontHeight;
                currentX = startX;
            }

            graphics.drawString(stripped, currentX, startY, Graphics.TOP | Graphics.LEFT);
            if (tagClosed) {
                graphics.setFont(Layout.smallFont);
            }

            currentX += wordWidth + spaceWidth;
        }

        return lineCount;
    }

    /**
     * Only the first closing tag found at the end of the text, checked in the order b, i, u, is
     * removed, but every occurrence of that tag is taken out. A word ending in </i> that also
     * contains </b> keeps the </b>.
     */
    public static String stripClosingTag(String text) {
        if (text.endsWith("</b>")) {
            text = StringUtil.replaceAllOccurrences(text, "</b>", "");
        } else if (text.endsWith("</i>")) {
            text = StringUtil.replaceAllOccurrences(text, "</i>", "");
        } else if (text.endsWith("</u>")) {
            text = StringUtil.replaceAllOccurrences(text, "</u>", "");
        }

        return text;
    }

    /**
     * width is the absolute right edge: text that ends before it is drawn whole, otherwise it is
     * drawn character by character with a trailing "...".
     */
    public static void drawClippedText(Graphics graphics, String text, int x, int y, int width) {
        if (text == null)
            return;

        if (x + graphics.getFont().stringWidth(text) < width) {
            graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        int currentX = x;
        // Room for four dots is reserved although only three are drawn, which leaves a small gap
        // at the right edge.
        int maxWidth = width - graphics.getFont().stringWidth("....");
        int charPos = 0;

        // Each character is measured alone, so kerning between characters is ignored. The loop
        // stops at the first character that would cross maxWidth and draws the ellipsis in its
        // place.
        while (currentX < maxWidth) {
            String ch = text.substring(charPos, charPos + 1);
            int chWidth = graphics.getFont().stringWidth(ch);
            if (currentX + chWidth > maxWidth) {
                graphics.drawString("...", currentX, y, Graphics.TOP | Graphics.LEFT);
                return;
            }

            graphics.drawString(ch, currentX, y, Graphics.TOP | Graphics.LEFT);
            currentX += chWidth;
            charPos++;
        }
    }

    /**
     * Paints a filled rounded box from four corner images. The top corners are anchored top-left
     * at y. The bottom corners and the tiled bottom slice are anchored bottom-left at y + h, so
     * they sit just above y + h. The top-left image size is used for both top corners, and the
     * bottom-left size for both bottom corners.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        int topLeftH = Theme.getSelectorTopLeftImage().getHeight();
        int topLeftW = Theme.getSelectorTopLeftImage().getWidth();
        int bottomLeftH = Theme.getSelectorBottomLeftImage().getHeight();
        int bottomLeftW = Theme.getSelectorBottomLeftImage().getWidth();

        graphics.setColor(Theme.colorSelectorBackground);
        graphics.fillRect(x + topLeftW, y, w - topLeftW * 2 + 1, topLeftH);

        // The middle band fills the space between the top and bottom corner heights; for h shorter
        // than both corners together, only the corner rows are drawn.
        int midH = h - topLeftH - bottomLeftH + 1;
        if (midH > 0) {
            graphics.fillRect(x, y + topLeftH, w, midH);
        }

        graphics.drawImage(Theme.getSelectorTopLeftImage(), x, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Theme.getSelectorTopRightImage(), x + w - topLeftW, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(Theme.getSelectorBottomLeftImage(), x, y + h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(Theme.getSelectorBottomRightImage(), x + w - bottomLeftW, y + h, Graphics.BOTTOM | Graphics.LEFT);
        tileImageRow(Theme.getSelectorSliceImage(), graphics, x + bottomLeftW, y + h, w - bottomLeftW * 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Draws one channel row: a logo or numbered square, then up to three text lines. The text
     * shows either a status message, or the channel title, the programme title and a start time
     * with a progress bar. The first matching case returns early, in this order: changingChannel,
     * loading, no programmes, empty title, no start time, highlighted.
     */
    public static void drawEpgItem(Channel channel, int position, boolean changingChannel, boolean highlighted,
                                    boolean listRow, boolean showArrows, Graphics graphics, int x, int y, int width, int height) {
        if (channel == null)
            return;

        int currentX = x;

        if (channel.getIcon() != null) {
            // The logo is centred vertically in the row.
            graphics.drawImage(channel.getIcon(), currentX, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
            currentX += channel.getIcon().getWidth() + (listRow ? Layout.itemPadding : Layout.itemPadding / 2);
        } else {
            graphics.setColor(listRow ? Theme.colorInfoFieldBackground : Theme.colorScreenBackground);
            graphics.fillRect(currentX, y + height / 2 - Layout.thumbnailWidth / 2, Layout.thumbnailWidth, Layout.thumbnailWidth);
            graphics.setColor(listRow ? Theme.colorItemText : Theme.colorFont);
            graphics.setFont(Layout.smallFont);
            // Without a logo, the one-based channel position is drawn centred at the bottom of a
            // square the size of a thumbnail.
            graphics.drawString(position + "", currentX + Layout.thumbnailWidth / 2,
                    y + height / 2 + graphics.getFont().getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
            currentX += Layout.thumbnailWidth + (listRow ? Layout.itemPadding : Layout.itemPadding / 2);
        }

        if (channel.getOverlayIcon() != null) {
            int offset = Layout.thumbnailWidth;
            if (channel.getIcon() != null) {
                offset = channel.getIcon().getWidth();
            }
            graphics.drawImage(channel.getOverlayIcon(), x, y + height / 2 + offset / 2, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.setColor(listRow ? Theme.colorItemText : Theme.colorFont);
        graphics.setFont(Layout.smallFont);

        // On clips wider than 128 pixels, lines are packed 2 pixels tighter and the block gets a
        // 4-pixel margin; otherwise lines are spaced 1 pixel apart. textY then centres three lines
        // vertically in height.
        int spacing = graphics.getClipWidth() > 128 && PlatformDetector.platform != 5 ? 2 : -1;
        int bottomMargin = graphics.getClipWidth() > 128 ? 4 : 0;
        int textY = y + (height - (Layout.smallFont.getHeight() * 3 - spacing - bottomMargin)) / 2;

        if (changingChannel) {
            String[] lines = StringUtil.splitByChar(Messages.getMessage("video.changingchannel"), ' ');
            drawWrappedText(graphics, lines, currentX, textY,
                    width - Layout.itemPadding, graphics.getFont().getHeight() - (graphics.getClipWidth() > 128 ? 4 : 0));
            return;
        }

        graphics.setFont(Layout.boldFont);
        drawClippedText(graphics, channel.getChannelName(), currentX, textY, width);
        graphics.setFont(Layout.smallFont);
        textY += graphics.getFont().getHeight() - spacing;

        if (channel.isGuideLoading()) {
            String[] lines = StringUtil.splitByChar(Messages.getMessage("epg.loading"), ' ');
            drawWrappedText(graphics, lines, currentX, textY,
                    width - Layout.itemPadding, graphics.getFont().getHeight() - (graphics.getClipWidth() > 128 ? 4 : 0));
            return;
        }

        if (channel.getProgrammes() == null || channel.getProgrammes().size() <= 0) {
            String[] lines = StringUtil.splitByChar(Messages.getMessage("epg.not.available"), ' ');
            drawWrappedText(graphics, lines, currentX, textY,
                    width - Layout.itemPadding, graphics.getFont().getHeight() - (graphics.getClipWidth() > 128 ? 4 : 0));
            return;
        }

        // Arrows appear only when there is more than one programme to step through, and only on a
        // list row with arrows requested.
        if (listRow && showArrows && channel.getProgrammes().size() > 1) {
            graphics.drawImage(Theme.getEpgArrowLeftImage(), currentX - Layout.itemPadding / 2,
                    textY + graphics.getFont().getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(Theme.getEpgArrowRightImage(), x + width - Layout.itemPadding / 2,
                    textY + graphics.getFont().getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        String programmeTitle = channel.getProgrammeTitle(channel.getFocusIndex());
        if ("".equals(programmeTitle)) {
            String[] lines = StringUtil.splitByChar(Messages.getMessage("epg.not.available"), ' ');
            drawWrappedText(graphics, lines, currentX, textY,
                    width - Layout.itemPadding, graphics.getFont().getHeight() - (graphics.getClipWidth() > 128 ? 4 : 0));
            return;
        }

        drawClippedText(graphics, programmeTitle, currentX, textY, width - Layout.itemPadding);
        textY += graphics.getFont().getHeight() - bottomMargin;

        String progStart = channel.getProgrammeStart(channel.getFocusIndex());
        String progEnd = channel.getProgrammeEnd(channel.getFocusIndex());
        if (progStart == null)
            return;

        // A highlighted row shows a "start-end" time range in place of the progress bar.
        if (highlighted) {
            String timeText = progStart + (progEnd != null ? "-" + progEnd : "");
            graphics.drawString(timeText, currentX, textY, Graphics.TOP | Graphics.LEFT);
            return;
        }

        graphics.drawString(progStart, currentX, textY, Graphics.TOP | Graphics.LEFT);
        int timeTextEnd = currentX + graphics.getFont().stringWidth(progStart);
        // The bar starts half a padding after the start time and ends at about width minus one and
        // a half paddings. width is used as an absolute right edge here.
        int barX = timeTextEnd + Layout.itemPadding / 2;
        int barY = textY + Layout.itemPadding / 3 + 2;
        int barW = width - timeTextEnd - Layout.itemPadding - Layout.itemPadding / 2;
        int barH = Layout.smallFont.getHeight() / 3;
        int progValue = channel.getProgrammeProgress(channel.getFocusIndex());
        int bgColor = listRow ? Theme.colorBrowseProgressBackground : Theme.colorProgressBackground;
        int fgColor = listRow ? Theme.colorBrowseProgressBar : Theme.colorProgressBar;

        graphics.setColor(bgColor);
        graphics.fillRect(barX, barY, barW, barH);

        // Progress is given in hundredths of a percent (0..10000)
        if (progValue < 0) progValue = 0;
        // Example: progValue 2500 with barW 80 fills 80 × 2500 / 10000 = 20 pixels. Out-of-range
        // values are clamped first, so the fill never passes the background.
        if (progValue > 10000) progValue = 10000;

        graphics.setColor(fgColor);
        graphics.fillRect(barX, barY, barW * progValue / 10000, barH);
    }

    /**
     * Only shrinks: an image that already fits within the target is returned unchanged. Any
     * exception returns null.
     */
    public static Image scaleImage(Image source, int targetWidth, int targetHeight) {
        try {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            if (srcWidth <= targetWidth && srcHeight <= targetHeight)
                return source;

            // For a landscape target, the width is recomputed from the height to keep the source
            // aspect ratio; square or portrait targets are filled exactly. Example: a 200×100
            // source into 64×32 gives 32 × 200 / 100 = 64.
            if (targetWidth > targetHeight) {
                targetWidth = targetHeight * srcWidth / srcHeight;
            }

            int[] pixels = new int[srcWidth * srcHeight];
            source.getRGB(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

            int[] result = new int[targetWidth * targetHeight];
            for (int y = 0; y < targetHeight; y++) {
                int destOffset = y * targetWidth;
                // Nearest-neighbour sampling: the source row is y × srcHeight / targetHeight,
                // computed in integers before multiplying by srcWidth, so whole source rows are
                // picked rather than blended.
                int srcOffset = y * srcHeight / targetHeight * srcWidth;
                for (int x = 0; x < targetWidth; x++) {
                    result[destOffset + x] = pixels[srcOffset + x * srcWidth / targetWidth];
                }
            }

            Image scaled = Image.createRGBImage(result, targetWidth, targetHeight, true);
            // Asks the VM to collect the two pixel arrays, which together can be large on a small
            // heap.
            System.gc();
            return scaled;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Calls scaleImage only when the size differs in some way, so a null source returns null and
     * an exact match comes back as the same object. Images smaller than the target still return
     * unscaled.
     */
    public static Image scaleImageIfNeeded(Image source, int targetWidth, int targetHeight) {
        if (source != null && (source.getWidth() != targetWidth || source.getHeight() != targetHeight)) {
            try {
                return scaleImage(source, targetWidth, targetHeight);
            } catch (Exception ignored) {
                return null;
            }
        }
        return source;
    }
}

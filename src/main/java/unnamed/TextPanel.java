/*
 * Scrollable read-only text area. setText splits the content into paragraphs at "||" and into
 * words at spaces, then counts how many lines they wrap to at the owner's width. paint draws the
 * paragraphs starting from the scroll offset, draws a scroll thumb, and records how many rows fit.
 * The UP and DOWN game actions move the offset by one row and repaint the owner. setCanvas must be
 * called before setText.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPanel implements Drawable {
    
    private BaseCanvas owner;
    private String[][] rows;
    /**
     * scrollOffset and visibleRows count rows. rowCount is the total number of text lines: each
     * paragraph adds one plus its extra wrapped lines.
     */
    private int scrollOffset = 0, rowCount = 0, visibleRows = 0;
    
    public TextPanel() {}
    
    public final int measureHeight(Graphics gc) {
        return gc.getClipHeight();
    }
    public final boolean handleKeyPressed(int keyCode, int gameAction) {
        switch (gameAction) {
            case Canvas.UP:
                // Keys 2 and 8 also report UP and DOWN on many devices, but only the other keys
                // scroll; scrolling up stops at row 0.
                if (keyCode != Canvas.KEY_NUM2 && scrollOffset != 0) {
                    scrollOffset--;
                    owner.repaint();
                    return true;
                }
                break;

            case Canvas.DOWN:
                if (keyCode != Canvas.KEY_NUM8
                        && rowCount - scrollOffset >= visibleRows) {
                    scrollOffset++;
                    owner.repaint();
                    return true;
                }
        }
        return false;
    }
    
    public boolean handlePress(int x, int y) {
        return handleKeyPressed(x, y);
    }

    public final boolean handleKeyRepeated(int keyCode, int gameAction) {
        return false;
    }

    public boolean containsPoint(int x, int y) {
        return false;
    }
    
    public final void paint(Graphics gc, int x, int y, int width,
            int clipHeight) {
        gc.setColor(Theme.colorBrowseBackground);
        gc.fillRect(x, y, width, clipHeight);

        gc.setFont(Layout.smallFont);
        final int rowHeight = gc.getFont().getHeight();
        // Two pixels are kept as a top margin, and visibleRows uses the reduced height: 100 px
        // with 14 px rows gives 98 / 14 = 7.
        clipHeight -= 2;
        visibleRows = clipHeight / rowHeight;
        
        final int marginLeft = x + Layout.itemPadding / 3;
        final int actualHeight = (rowCount + 1) * rowHeight;
        
        if (Drawing.drawScrollThumb(gc, scrollOffset, rowCount,
                width - Layout.thirdLineHeight, y, Layout.thirdLineHeight, clipHeight, actualHeight,
                Theme.colorScrollbarBackground, Theme.colorScrollbar)) {
            // When a thumb is drawn, the text width shrinks by the thumb width so words do not run
            // under it.
            width -= Layout.thirdLineHeight;
        }
        int yOffset = y + 2;
        
        gc.setColor(Theme.colorProgramInfoFont);
                
        // The loop stops once yOffset passes the bottom margin, so paragraphs below the visible
        // area are not drawn.
        yOffset -= scrollOffset * rowHeight;
        if (rows != null) {
            int line = 0;
        
            for (int r = 0, bottomMargin = y + 2 + clipHeight; 
            		r < rows.length && yOffset < bottomMargin; r++) {
                line = Drawing.drawWrappedText(gc, rows[r],
        				marginLeft, yOffset, width, 
        				rowHeight);
                
        		yOffset += rowHeight * (line + 1);
            }
        }
    }
    public final void setCanvas(BaseCanvas owner) {
        this.owner = owner;
    }
    
    public final void setText(String content) {
        if (content != null) {
        	String[] contentRows = StringUtil.splitByString(content, "||");
            
            rows = new String[contentRows.length][];
            
            for (int i = 0; i < contentRows.length; i++) {
            	rows[i] = StringUtil.splitByChar(contentRows[i], ' ');
            }
            
            scrollOffset = 0;
            rowCount = 0;
            visibleRows = 0;
            
            int lines = 0, line = 0;
            for (int r = 0; r < rows.length; r++) {
        		// Wrapping is measured on the owner width minus the thumb width and left margin,
        		// so the owner must already have its width.
        		lines = countWrappedLines(rows[r], owner.getWidth() - Layout.thirdLineHeight - Layout.itemPadding / 3);
        		
        		line += lines + 1;
            }
            
            
            rowCount = line;
        } else {
            rows = null;
        }
    }

    // Counts the extra lines needed when the words are wrapped to maxWidth.
    private int countWrappedLines(String[] words, int maxWidth) {
        int count = words.length;
        int lineWidth = 0, wraps = 0;
        final int spaceWidth = Layout.smallFont.stringWidth(" ");
        for (int i = 0; i < count; i++) {
            String word = words[i];
            // Only a leading opening tag is removed, along with every other occurrence of that
            // same tag; stripClosingTag then removes the closing tag.
            if (word.startsWith("<b>")) {
                word = StringUtil.replaceAllOccurrences(word, "<b>", "");
            } else if (word.startsWith("<i>")) {
                word = StringUtil.replaceAllOccurrences(word, "<i>", "");
            } else if (word.startsWith("<u>")) {
                word = StringUtil.replaceAllOccurrences(word, "<u>", "");
            }
            String plain = Drawing.stripClosingTag(word);
            int wordWidth = Layout.smallFont.stringWidth(plain);
            // A word that would overflow counts one wrap and starts a new line. With maxWidth 50,
            // space 4 and two 30 px words, the second word gives 34 + 30 > 50, so one wrap. A
            // first word wider than maxWidth also counts one wrap.
            if (lineWidth + wordWidth > maxWidth) {
                wraps++;
                lineWidth = 0;
            }
            lineWidth += wordWidth + spaceWidth;
        }
        return wraps;
    }
}

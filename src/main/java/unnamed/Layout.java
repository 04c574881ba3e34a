/*
 * Chooses the shared fonts and derives spacing from the small font's height once, when the class
 * is first used.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Layout {
    public static Font smallFont;

    public static Font boldFont;

    public static Font underlineFont;

    public static Font italicFont;

    public static int itemPadding;

    public static int halfLineHeight;

    public static int thirdLineHeight;

    public static int thumbnailWidth;

    public static int thumbnailHeight;

    public static int activeLayout;

    public static int largeLayout = 1;

    static {
        // Proportional small fonts; platform 5 switches to medium size.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        underlineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        if (PlatformDetector.platform == 5) {
            smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            underlineFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
            italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        }
        // With a 16-pixel font, padding is 12, half height 8 and third height 5.
        itemPadding = smallFont.getHeight() * 3 / 4;
        halfLineHeight = smallFont.getHeight() / 2;
        thirdLineHeight = smallFont.getHeight() / 3;
        thumbnailWidth = 32;
        thumbnailHeight = 32;
    }
}

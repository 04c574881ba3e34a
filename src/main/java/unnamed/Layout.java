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
        // The arguments are face proportional (64); style plain, bold, underlined or italic (0, 1,
        // 4, 2); and size small (8). Platform 5 switches to medium size (0).
        smallFont = Font.getFont(64, 0, 8);
        boldFont = Font.getFont(64, 1, 8);
        underlineFont = Font.getFont(64, 4, 8);
        italicFont = Font.getFont(64, 2, 8);
        if (PlatformDetector.platform == 5) {
            smallFont = Font.getFont(64, 0, 0);
            boldFont = Font.getFont(64, 1, 0);
            underlineFont = Font.getFont(64, 4, 0);
            italicFont = Font.getFont(64, 2, 0);
        }
        // With a 16-pixel font, padding is 12, half height 8 and third height 5.
        itemPadding = smallFont.getHeight() * 3 / 4;
        halfLineHeight = smallFont.getHeight() / 2;
        thirdLineHeight = smallFont.getHeight() / 3;
        thumbnailWidth = 32;
        thumbnailHeight = 32;
    }
}

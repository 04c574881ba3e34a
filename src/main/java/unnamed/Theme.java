/*
 * Holds the shared colour palette as mutable statics and lazily loads each skin image on first
 * request. Each image getter caches its result in a static field, and loadImage first looks for a
 * downloaded copy in the record stores: a single record for the splash, and an index of key to
 * record number for the rest. It falls back to a bundled resource under /img/. Setters replace
 * cached images directly, and storeSplashData and storeLoadBarFrame write the downloaded data that
 * later loads read back. If reading stored images throws, the downloaded stores are deleted and
 * login and sync settings are reset.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Theme {

    // Basic UI colors
    public static int colorBackground = 0x262626;
    /**
     * The colours are public and non-final, so any class reads them at paint time and can reassign
     * them.
     */
    public static int colorScreenBackground = 0x000000;
    public static int colorBrowseBackground = 0x262626;
    public static int colorFont = 0xffffff;
    public static int colorStatusFieldBackground = 0x4B4B4B;
    public static int colorVideoBackground = 0x000000;

    // Accent colors
    public static int colorInfoFieldBackground = 0x3A3A3A;
    public static int colorTopInfoFieldBackground = 0x4B4B4B;
    public static int colorEpgInfoFieldBackground = 0x262626;
    public static int colorInfoFieldFont = 0xFFFFFF;
    public static int colorProgramInfoFont = 0xFFFFFF;
    public static int colorInfoFieldFrame = 0x252525;
    public static int colorMiniMenuBackground = 0x969696;
    public static int colorSoftKeyBackground = 0x262626;
    public static int colorSoftKeyFont = 0xFFFFFF;

    // Interactive element colors
    public static int colorItemText = 0xFFFFFF;
    public static int colorSelectedText = 0xFFFFFF;
    public static int colorSelectorBackground = 0xF70A84;


    // Border and fill colors
    public static int colorGridSelector = 0xE20074;
    public static int colorScrollbarBackground = 0xA4A4A4;
    public static int colorScrollbar = 0xE20074;

    // Utility colors
    public static int colorProgressBackground = 0xffffff;
    public static int colorProgressBar = 0xE20074;
    public static int colorBrowseProgressBackground = 0x333333;
    public static int colorBrowseProgressBar = 0xbBbBbB;
    public static int colorVolumeBackground = 0xffffff;
    public static int colorVolumeBar = 0xE20074;

    // Resources

    private static Image splashImage;
    private static Image arrowUpImage;
    private static Image arrowDownImage;
    private static Image epgArrowLeftImage;
    private static Image epgArrowRightImage;
    private static Image alarmImage;
    private static Image miniMenuChannelImage;
    private static Image miniMenuEpgImage;
    private static Image miniMenuFullscreenImage;
    private static Image miniMenuPlayImage;
    private static Image miniMenuStopImage;
    private static Image miniMenuVolumeImage;
    private static Image volumeControlImage;
    private static Image overlayLockedImage;
    private static Image topInfoFieldImage;
    private static Image selectorBottomLeftImage;
    private static Image selectorBottomRightImage;
    private static Image selectorSliceImage;
    private static Image selectorTopLeftImage;
    private static Image selectorTopRightImage;
    private static Image overlayOpenImage;
    private static Image statusFieldImage;
    private static Image softKeyFieldImage;
    private static Image infoFieldImage;
    private static Image miniMenuFieldImage;
    private static Image epgInfoFieldImage;
    private static Image miniMenuSelectorImage;
    private static Image miniMenuSeparatorImage;
    /**
     * Frame array filled by getLoadBarImages with six slots, or supplied whole by
     * setLoadBarImages.
     */
    private static Image[] loadBarImages;
    /**
     * Maps an image key to a '|'-separated string whose first part is a record number in
     * RS_IMAGES; it is loaded on the first non-splash request and kept afterwards.
     */
    private static Hashtable imageIndex;


    public static boolean splashScaled = false;

    /**
     * Each single-image getter follows this pattern: load on the first call, then cache. A null
     * from loadImage leaves the field null, so the next call tries again.
     */
    public static Image getSplashImage() {
        if (splashImage == null) {
            // The splash key takes a separate path in loadImage that reads RS_SPLASH instead of
            // the image index.
            splashImage = loadImage("splash", "Splash_03_240x320.png");
        }
        return splashImage;
    }

    public static void setSplashImage(Image image) {
        // Replaces the cached image; passing null makes the next getter call load it again.
        splashImage = image;
    }

    public static Image getStatusFieldImage() {
        if (statusFieldImage == null) {
            statusFieldImage = loadImage("status_field", "StatusField_1x12.png");
        }
        return statusFieldImage;
    }

    public static void setStatusFieldImage(Image image) {
        statusFieldImage = image;
    }

    public static Image getSoftKeyFieldImage() {
        if (softKeyFieldImage == null) {
            softKeyFieldImage = loadImage("soft_key_field", "SoftKeyField_1x12.png");
        }
        return softKeyFieldImage;
    }

    public static void setSoftKeyFieldImage(Image image) {
        softKeyFieldImage = image;
    }

    public static Image getInfoFieldImage() {
        if (infoFieldImage == null) {
            infoFieldImage = loadImage("info_field", "ProgViewInfoField_1x38.png");
        }
        return infoFieldImage;
    }

    public static void setInfoFieldImage(Image image) {
        infoFieldImage = image;
    }

    public static Image getMiniMenuFieldImage() {
        if (miniMenuFieldImage == null) {
            miniMenuFieldImage = loadImage("mini_menu_field", "mini_menu_field.png");
        }
        return miniMenuFieldImage;
    }

    public static void setMiniMenuFieldImage(Image image) {
        miniMenuFieldImage = image;
    }

    public static Image getEpgInfoFieldImage() {
        if (epgInfoFieldImage == null) {
            epgInfoFieldImage = loadImage("epg_info_field", "EPGinfoField_1x38.png");
        }
        return epgInfoFieldImage;
    }

    public static void setEpgInfoFieldImage(Image image) {
        epgInfoFieldImage = image;
    }

    public static Image getMiniMenuSelectorImage() {
        if (miniMenuSelectorImage == null) {
            miniMenuSelectorImage = loadImage("mini_menu_selector", "mini_menu_selector.png");
        }
        return miniMenuSelectorImage;
    }

    public static void setMiniMenuSelectorImage(Image image) {
        miniMenuSelectorImage = image;
    }

    public static Image getMiniMenuSeparatorImage() {
        if (miniMenuSeparatorImage == null) {
            miniMenuSeparatorImage = loadImage("mini_menu_separator", "mini_menu_separator.png");
        }
        return miniMenuSeparatorImage;
    }

    public static void setMiniMenuSeparatorImage(Image image) {
        miniMenuSeparatorImage = image;
    }

    public static Image getEpgArrowLeftImage() {
        if (epgArrowLeftImage == null) {
            epgArrowLeftImage = loadImage("epg_arrow_left", "EPG_Arrow_left_7x8.png");
        }
        return epgArrowLeftImage;
    }

    public static void setEpgArrowLeftImage(Image image) {
        epgArrowLeftImage = image;
    }

    public static Image getEpgArrowRightImage() {
        if (epgArrowRightImage == null) {
            epgArrowRightImage = loadImage("epg_arrow_right", "EPG_Arrow_right_7x8.png");
        }
        return epgArrowRightImage;
    }

    public static void setEpgArrowRightImage(Image image) {
        epgArrowRightImage = image;
    }

    public static Image getAlarmImage() {
        if (alarmImage == null) {
            alarmImage = loadImage("alarm", "Alarm_10x12.png");
        }
        return alarmImage;
    }

    public static void setAlarmImage(Image image) {
        alarmImage = image;
    }

    public static Image getArrowDownImage() {
        if (arrowDownImage == null) {
            arrowDownImage = loadImage("arrow_down", "Arrow_down_7x8.png");
        }
        return arrowDownImage;
    }

    public static void setArrowDownImage(Image image) {
        arrowDownImage = image;
    }

    public static Image getArrowUpImage() {
        if (arrowUpImage == null) {
            arrowUpImage = loadImage("arrow_up", "Arrow_up_7x8.png");
        }
        return arrowUpImage;
    }

    public static void setArrowUpImage(Image image) {
        arrowUpImage = image;
    }

    public static Image getMiniMenuChannelImage() {
        if (miniMenuChannelImage == null) {
            miniMenuChannelImage = loadImage("mini_menu_channel", "MM_channel_20x20.png");
        }
        return miniMenuChannelImage;
    }

    public static void setMiniMenuChannelImage(Image image) {
        miniMenuChannelImage = image;
    }

    public static Image getMiniMenuEpgImage() {
        if (miniMenuEpgImage == null) {
            miniMenuEpgImage = loadImage("mini_menu_epg", "MM_EPG_20x20.png");
        }
        return miniMenuEpgImage;
    }

    public static void setMiniMenuEpgImage(Image image) {
        miniMenuEpgImage = image;
    }

    public static Image getMiniMenuFullscreenImage() {
        if (miniMenuFullscreenImage == null) {
            miniMenuFullscreenImage = loadImage("mini_menu_fullscreen", "MM_fullscreen_20x20.png");
        }
        return miniMenuFullscreenImage;
    }

    public static void setMiniMenuFullscreenImage(Image image) {
        miniMenuFullscreenImage = image;
    }

    public static Image getMiniMenuPlayImage() {
        if (miniMenuPlayImage == null) {
            miniMenuPlayImage = loadImage("mini_menu_play", "MM_play_20x20.png");
        }
        return miniMenuPlayImage;
    }

    public static void setMiniMenuPlayImage(Image image) {
        miniMenuPlayImage = image;
    }

    public static Image getMiniMenuStopImage() {
        if (miniMenuStopImage == null) {
            miniMenuStopImage = loadImage("mini_menu_stop", "MM_stop_20x20.png");
        }
        return miniMenuStopImage;
    }

    public static void setMiniMenuStopImage(Image image) {
        miniMenuStopImage = image;
    }

    public static Image getMiniMenuVolumeImage() {
        if (miniMenuVolumeImage == null) {
            miniMenuVolumeImage = loadImage("mini_menu_volume", "MM_volume_20x20.png");
        }
        return miniMenuVolumeImage;
    }

    public static void setMiniMenuVolumeImage(Image image) {
        miniMenuVolumeImage = image;
    }

    public static Image getVolumeControlImage() {
        if (volumeControlImage == null) {
            volumeControlImage = loadImage("volumecontrol", "VolumeControl_32x32.png");
        }
        return volumeControlImage;
    }

    public static void setVolumeControlImage(Image image) {
        volumeControlImage = image;
    }

    public static Image getOverlayLockedImage() {
        if (overlayLockedImage == null) {
            overlayLockedImage = loadImage("overlay_locked", "overlay_locked_32x32.png");
        }
        return overlayLockedImage;
    }

    public static void setOverlayLockedImage(Image image) {
        overlayLockedImage = image;
    }

    public static Image getTopInfoFieldImage() {
        if (topInfoFieldImage == null) {
            topInfoFieldImage = loadImage("top_info_field", "TopInfoField_1x38.png");
        }
        return topInfoFieldImage;
    }

    public static void setTopInfoFieldImage(Image image) {
        topInfoFieldImage = image;
    }

    public static Image getSelectorBottomLeftImage() {
        if (selectorBottomLeftImage == null) {
            selectorBottomLeftImage = loadImage("selector_bottom_left", "selector_bottom_left.png");
        }
        return selectorBottomLeftImage;
    }

    public static void setSelectorBottomLeftImage(Image image) {
        selectorBottomLeftImage = image;
    }

    public static Image getSelectorBottomRightImage() {
        if (selectorBottomRightImage == null) {
            selectorBottomRightImage = loadImage("selector_bottom_right", "selector_bottom_right.png");
        }
        return selectorBottomRightImage;
    }

    public static void setSelectorBottomRightImage(Image image) {
        selectorBottomRightImage = image;
    }

    public static Image getSelectorSliceImage() {
        if (selectorSliceImage == null) {
            selectorSliceImage = loadImage("selector_slice", "Selector_slice_1x10.png");
        }
        return selectorSliceImage;
    }

    public static void setSelectorSliceImage(Image image) {
        selectorSliceImage = image;
    }

    public static Image getSelectorTopLeftImage() {
        if (selectorTopLeftImage == null) {
            selectorTopLeftImage = loadImage("selector_top_left", "selector_top_left.png");
        }
        return selectorTopLeftImage;
    }

    public static void setSelectorTopLeftImage(Image image) {
        selectorTopLeftImage = image;
    }

    public static Image getSelectorTopRightImage() {
        if (selectorTopRightImage == null) {
            selectorTopRightImage = loadImage("selector_top_right", "selector_top_right.png");
        }
        return selectorTopRightImage;
    }

    public static void setSelectorTopRightImage(Image image) {
        selectorTopRightImage = image;
    }


    /**
     * Replaces the whole frame array; once it is non-null, getLoadBarImages no longer reads the
     * stores.
     */
    public static void setLoadBarImages(Image[] images) {
        loadBarImages = images;
    }


    public static Image getOverlayOpenImage() {
        if (overlayOpenImage == null) {
            // The index lookup in loadImage is case-sensitive, so this key must match the stored
            // index entry exactly, upper-case part included.
            overlayOpenImage = loadImage("overlay_OPEN", "overlay_open_32x32.png");
        }
        return overlayOpenImage;
    }

    public static void setOverlayOpenImage(Image image) {
        overlayOpenImage = image;
    }


    // Loading bar specific image loader
    public static Image[] getLoadBarImages() {
        // Built once; later calls return the same array even if some of its frames failed to load.
        if (loadBarImages == null) {
            // Each stored record holds an int frame index followed by image bytes, as written by
            // storeLoadBarFrame.
            byte[][] frameRecords = RecordStoreHelper.loadAllRecords("RS_LOADER");

            // There are always six slots; any frame that is not found stays null.
            loadBarImages = new Image[6];

            // Any stored records replace the bundled frames entirely, so a store holding fewer
            // than six frames leaves null slots.
            if (frameRecords != null && frameRecords.length != 0) {
                ByteArrayInputStream byteStream = null;
                DataInputStream dataStream = null;
                byte[] frameData = null;

                // Each record is decoded inside its own try, so a corrupt record or an index
                // outside 0 to 5 loses only that frame.
                for (int i = 0; i < frameRecords.length; i++) {
                    try {
                        // extract record data
                        byteStream = new ByteArrayInputStream(frameRecords[i]);
                        // DataInputStream adds no buffering, so after readInt the byte stream sits
                        // just past the 4-byte index and the rest can be read from it directly.
                        dataStream = new DataInputStream(byteStream);

                        // first integer in record is the frame index
                        int frameIndex = dataStream.readInt();

                        // read remaining bytes as image data
                        frameData = StreamUtil.readAll(byteStream);

                        // create and assign the image
                        loadBarImages[frameIndex] = Image.createImage(frameData, 0, frameData.length);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            } else {
                // With no stored frames, bundled files numbered 1 to 6 fill slots 0 to 5; a
                // missing file leaves its slot null.
                for (int i = 0; i < 6; i++) {
                    try {
                        Image frameImage = Image.createImage("/img/loadbar_" + (i + 1) + ".png");
                        loadBarImages[i] = frameImage;
                    } catch (IOException e1) {

                    }
                }
            }
        }

        return loadBarImages;
    }


    /**
     * Returns a stored image when one exists, otherwise the bundled /img/ resource named by
     * fallbackPath, otherwise null.
     */
    private static Image loadImage(String imageKey, String fallbackPath) {
        try {
            if (imageKey.equalsIgnoreCase("splash")) {
                byte[] splashImageData;
                // A missing splash record falls through to the bundled file without touching the
                // stores.
                if ((splashImageData = RecordStoreHelper.loadFirstRecord("RS_SPLASH")) != null) {
                    return Image.createImage(splashImageData, 0, splashImageData.length);
                }
            } else {
                if (imageIndex == null) {
                    imageIndex = RecordStoreHelper.loadPairs("RS_IMAGES_INDEX", false);
                }

                Object imageData;
                // A key that is absent from the index falls through to the bundled file without
                // error.
                if ((imageData = imageIndex.get(imageKey)) != null) {
                    // Only the first field, the record number, is used; for example, an entry
                    // "3|..." loads record 3 of RS_IMAGES.
                    String[] imageParts = StringUtil.splitByChar((String) imageData, '|');

                    int recordIndex = Integer.parseInt(imageParts[0]);
                    byte[] imageBytes = RecordStoreHelper.loadRecord("RS_IMAGES", recordIndex);
                    Image cachedImage = Image.createImage(imageBytes, 0, imageBytes.length);

                    return cachedImage;
                }
            }
        } catch (Exception e) { // stored images unreadable: delete the resource stores and reset settings
            // Reached by a bad index entry, a missing record or bytes that do not decode alike;
            // all five stores are removed together, and then the login, last update time and last
            // sync time are cleared and saved.
            RecordStoreHelper.deleteStores(new String[]{"RS_BRAND", "RS_IMAGES", "RS_LOADER", "RS_SPLASH", "RS_IMAGES_INDEX"});

            try {
                // A failure while resetting or saving the settings is ignored, and the bundled
                // image is still tried below.
                MainMIDlet.settings.resetLogin();
                MainMIDlet.settings.setLastUpdate(0L);
                MainMIDlet.settings.setLastSync(0L);
                MainMIDlet.settings.save();

            } catch (Exception ex) {
            }
        }

        try {
            // Reached whenever no stored copy was returned, whether it was absent or failed to
            // load.
            return Image.createImage("/img/" + fallbackPath);
        } catch (Exception e) {
        }

        // null only when neither a stored copy nor the bundled resource could be produced.
        return null;
    }

    public static void storeSplashData(byte[] splashData) {
        // Writes the splash bytes that loadImage later reads back through loadFirstRecord.
        RecordStoreHelper.saveRecord("RS_SPLASH", splashData, true);
    }


    /**
     * Packs a frame as a 4-byte index followed by the image bytes, the layout getLoadBarImages
     * decodes, and passes -1 as the record id; for example, frame 2 with 100 bytes gives a
     * 104-byte record.
     */
    public static void storeLoadBarFrame(byte[] frameData, int frameIndex) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(frameIndex);
        dos.write(frameData);
        // Closing flushes the data stream before toByteArray reads the buffer.
        dos.close();

        RecordStoreHelper.writeRecord("RS_LOADER", -1, baos.toByteArray());
    }
}

/*
 * Downloads the client's branding description, sets Theme colors while parsing it, and then
 * fetches only the images that are newer than the stored copy. requestBranding clears the pending
 * image map and sends the GET. Each start tag records id, type and modtime, and each
 * brandingElement end tag either applies a color or queues an image. At the getBrandingXmlResult
 * end tag the queued images are compared with RS_IMAGES_INDEX, downloaded, written to RS_IMAGES
 * and applied, and then all current Theme colors are saved to RS_BRAND. restoreImages later
 * reloads those stored images into Theme from the same index, without the network.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BrandingFetcher extends ServerRequest {

	/**
	 * Every start tag overwrites these three, with null for any absent attribute; onEndTag reads
	 * them for a brandingElement, so it relies on that element's own start tag being the latest
	 * one seen.
	 */
	private String brandingId;
	private String brandingType;
	private String modTime;
	/**
	 * Maps image id to modtime string, filled while parsing and used once at getBrandingXmlResult;
	 * it is created by requestBranding, so onEndTag throws if parsing runs before that call.
	 */
	private Hashtable imageModTimes;

	public final void requestBranding() {
		// A fresh map per request keeps ids from an earlier response from being downloaded again.
		this.imageModTimes = new Hashtable();
		super.sendGet(Config.baseUrl + "getBrandingXml?clientId=" + MainMIDlet.user.getClientId());
	}

	public final void onStartTag() {
		this.brandingId = super.xpp.getAttributeValue(null, "id");
		this.brandingType = super.xpp.getAttributeValue(null, "type");
		this.modTime = super.xpp.getAttributeValue(null, "modtime");
	}

	public final void onEndTag() {
		super.onEndTag();
		if (isTag("brandingElement")) {
			if ("image".equalsIgnoreCase(this.brandingType)) {
				// Images are only queued here; downloading waits for the end of the whole result,
				// so the index store is read and saved once per response.
				this.imageModTimes.put(this.brandingId, this.modTime);
			} else if ("color".equalsIgnoreCase(this.brandingType)) {
				// parseHexColor drops every '#' and reads base 16, so "#FF0000" gives 16711680; a
				// malformed value throws out of onEndTag, because this branch is outside the try
				// below.
				int colorVal = StringUtil.parseHexColor(this.characters);
				setBrandingColor(this.brandingId, colorVal);
			}
		} else if (isTag("getBrandingXmlResult")) {
			// Each index value has the form "record|modtime", e.g. "3|1200" for record 3 with
			// modtime 1200.
			Hashtable index = RecordStoreHelper.loadPairs("RS_IMAGES_INDEX", false);
			RecordStore images = null;
			try {
				Enumeration keys = this.imageModTimes.keys();
				images = RecordStore.openRecordStore("RS_IMAGES", true);

				while (keys.hasMoreElements()) {
					String imageId = (String) keys.nextElement();
					// A missing or non-numeric modtime throws here and ends the loop through the
					// catch, so the remaining images are not fetched.
					long newModTime = Long.parseLong((String) this.imageModTimes.get(imageId));
					Object keyValueRaw = index.get(imageId);
					// An id not yet in the index keeps modtime 0 and record -1, so any positive
					// server modtime triggers a download and writeRecordTo receives -1 as the
					// record.
					long oldModTime = 0;
					int recordIndex = -1;

					if (keyValueRaw != null) {
						String[] keyValue = StringUtil.splitByChar((String) keyValueRaw, '|');
						recordIndex = Integer.parseInt(keyValue[0]);
						oldModTime = Long.parseLong(keyValue[1]);
					}

					// Only strictly newer images are fetched: stored 1200 and sent 1200 skips the
					// download, while sent 1300 fetches it.
					if (oldModTime < newModTime) {
						byte[] image = loadBytes(Config.baseUrl + "getImage?" + "clientId=" + MainMIDlet.user.getClientId()
								+ "&type=" + Config.IMAGE_TYPE_BRANDING + "&imageId=" + imageId);

						// A response of any other content type is dropped; the index keeps its old
						// entry, so the same image is tried again on the next fetch.
						if (this.getContentType().equalsIgnoreCase(Config.imageMimeType)) {
							int writtenTo;
							// writeRecordTo returns the record actually used, and that is what the
							// index stores, so it may differ from recordIndex.
							if ((writtenTo = RecordStoreHelper.writeRecordTo(images, recordIndex, image)) != Config.recordWriteFailed) {
								index.put(imageId, writtenTo + "|" + newModTime);
								// Theme gets the image only after it is stored and indexed, so
								// what is shown matches what restoreImages reloads.
								applyImage(imageId, image);
							} else {
								// After a failed write the image is neither indexed nor applied,
								// and the loop goes on with a freshly opened store.
								images = RecordStore.openRecordStore("RS_IMAGES", true);
							}
						}
					}
				}

			} catch (Exception e) {
				this.failed = true; // the branding modtime is not kept, so the next start fetches again
			} finally {
				// the index names just the records written
				RecordStoreHelper.saveHashtable("RS_IMAGES_INDEX", index, true);
				// The index is saved before the store is closed, and also after a failure, so
				// images already written are not fetched again; a close error is ignored.
				try {
					if (images != null) {
						images.closeRecordStore();
					}
				} catch (RecordStoreException e) {
				}
			}

			// Snapshots every Theme color, whether the server set it or not, as decimal strings
			// under the same ids setBrandingColor accepts, so reading them back needs base-10
			// parsing rather than parseHexColor. This also runs when the image step failed.
			Hashtable colors = new Hashtable();
			colors.put("splash_bg", Theme.colorBackground + "");
			colors.put("bg", Theme.colorScreenBackground + "");
			colors.put("font", Theme.colorFont + "");
			colors.put("info_field_bg", Theme.colorInfoFieldBackground + "");
			colors.put("top_info_field_bg", Theme.colorTopInfoFieldBackground + "");
			colors.put("epg_info_field_bg", Theme.colorEpgInfoFieldBackground + "");
			colors.put("info_field_font", Theme.colorInfoFieldFont + "");
			colors.put("program_info_font", Theme.colorProgramInfoFont + "");
			colors.put("list_selected_font", Theme.colorSelectedText + "");
			colors.put("browse_font", Theme.colorItemText + "");
			colors.put("selector_bg", Theme.colorSelectorBackground + "");
			colors.put("mini_menu_bg", Theme.colorMiniMenuBackground + "");
			colors.put("scrollbar", Theme.colorScrollbar + "");
			colors.put("scrollbar_bg", Theme.colorScrollbarBackground + "");
			colors.put("soft_key_bg", Theme.colorSoftKeyBackground + "");
			colors.put("soft_key_font", Theme.colorSoftKeyFont + "");
			colors.put("status_field_bg", Theme.colorStatusFieldBackground + "");
			colors.put("video_bg", Theme.colorVideoBackground + "");
			colors.put("progress_bar", Theme.colorProgressBar + "");
			colors.put("progress_bg", Theme.colorProgressBackground + "");
			colors.put("volume_bar", Theme.colorVolumeBar + "");
			colors.put("volume_bg", Theme.colorVolumeBackground + "");
			colors.put("browse_bg", Theme.colorBrowseBackground + "");
			colors.put("browse_progress_bar", Theme.colorBrowseProgressBar + "");
			colors.put("browse_progress_bg", Theme.colorBrowseProgressBackground + "");
			colors.put("grid_selector", Theme.colorGridSelector + "");
			colors.put("info_field_frame", Theme.colorInfoFieldFrame + "");
			RecordStoreHelper.saveHashtable("RS_BRAND", colors, true);
		}
	}

	/**
	 * Ids match case-insensitively; an id with no branch leaves Theme unchanged.
	 */
	public static void setBrandingColor(String colorId, int colorVal) {
		if ("bg".equalsIgnoreCase(colorId)) {
			Theme.colorScreenBackground = colorVal;
		} else if ("splash_bg".equalsIgnoreCase(colorId)) {
			Theme.colorBackground = colorVal;
		} else if ("font".equalsIgnoreCase(colorId)) {
			Theme.colorFont = colorVal;
		} else if ("browse_bg".equalsIgnoreCase(colorId)) {
			Theme.colorBrowseBackground = colorVal;
		} else if ("status_field_bg".equalsIgnoreCase(colorId)) {
			Theme.colorStatusFieldBackground = colorVal;
		} else if ("video_bg".equalsIgnoreCase(colorId)) {
			Theme.colorVideoBackground = colorVal;
		} else if ("info_field_bg".equalsIgnoreCase(colorId)) {
			Theme.colorInfoFieldBackground = colorVal;
		} else if ("top_info_field_bg".equalsIgnoreCase(colorId)) {
			Theme.colorTopInfoFieldBackground = colorVal;
		} else if ("epg_info_field_bg".equalsIgnoreCase(colorId)) {
			Theme.colorEpgInfoFieldBackground = colorVal;
		} else if ("info_field_font".equalsIgnoreCase(colorId)) {
			Theme.colorInfoFieldFont = colorVal;
		} else if ("program_info_font".equalsIgnoreCase(colorId)) {
			Theme.colorProgramInfoFont = colorVal;
		} else if ("mini_menu_bg".equalsIgnoreCase(colorId)) {
			Theme.colorMiniMenuBackground = colorVal;
		} else if ("soft_key_bg".equalsIgnoreCase(colorId)) {
			Theme.colorSoftKeyBackground = colorVal;
		} else if ("soft_key_font".equalsIgnoreCase(colorId)) {
			Theme.colorSoftKeyFont = colorVal;
		} else if ("list_selected_font".equalsIgnoreCase(colorId)) {
			Theme.colorSelectedText = colorVal;
		} else if ("browse_font".equalsIgnoreCase(colorId)) {
			Theme.colorItemText = colorVal;
		} else if ("selector_bg".equalsIgnoreCase(colorId)) {
			Theme.colorSelectorBackground = colorVal;
		} else if ("list_selected_font".equalsIgnoreCase(colorId)) {
			Theme.colorScrollbarBackground = colorVal;
		} else if ("splash_bg".equalsIgnoreCase(colorId)) {
			Theme.colorBackground = colorVal;
		} else if ("progress_bar".equalsIgnoreCase(colorId)) {
			Theme.colorProgressBar = colorVal;
		} else if ("progress_bg".equalsIgnoreCase(colorId)) {
			Theme.colorProgressBackground = colorVal;
		} else if ("volume_bar".equalsIgnoreCase(colorId)) {
			Theme.colorVolumeBar = colorVal;
		} else if ("volume_bg".equalsIgnoreCase(colorId)) {
			Theme.colorVolumeBackground = colorVal;
		} else if ("browse_progress_bar".equalsIgnoreCase(colorId)) {
			Theme.colorBrowseProgressBar = colorVal;
		} else if ("browse_progress_bg".equalsIgnoreCase(colorId)) {
			Theme.colorBrowseProgressBackground = colorVal;
		} else if ("grid_selector".equalsIgnoreCase(colorId)) {
			Theme.colorGridSelector = colorVal;
		} else if ("info_field_frame".equalsIgnoreCase(colorId)) {
			Theme.colorInfoFieldFrame = colorVal;
		} else if ("scrollbar_bg".equalsIgnoreCase(colorId)) {
			Theme.colorScrollbarBackground = colorVal;
		} else if ("scrollbar".equalsIgnoreCase(colorId)) {
			Theme.colorScrollbar = colorVal;
		}
	}

	private static void applyImage(String imageId, byte[] imageData) {
		// Decoding comes before the id check: undecodable bytes throw IllegalArgumentException for
		// any id, and a decoded image whose id has no branch is dropped.
		Image img = Image.createImage(imageData, 0, imageData.length);
		if (imageId.equalsIgnoreCase("alarm")) {
			Theme.setAlarmImage(img);
		} else if (imageId.equalsIgnoreCase("arrow_down")) {
			Theme.setArrowDownImage(img);
		} else if (imageId.equalsIgnoreCase("epg_arrow_left")) {
			Theme.setEpgArrowLeftImage(img);
		} else if (imageId.equalsIgnoreCase("epg_arrow_right")) {
			Theme.setEpgArrowRightImage(img);
		} else if (imageId.equalsIgnoreCase("arrow_up")) {
			Theme.setArrowUpImage(img);
		} else if (imageId.equalsIgnoreCase("epg_info_field")) {
			Theme.setEpgInfoFieldImage(img);
		} else if (imageId.equalsIgnoreCase("info_field")) {
			Theme.setInfoFieldImage(img);
		} else if (imageId.equalsIgnoreCase("top_info_field")) {
			Theme.setTopInfoFieldImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_channel")) {
			Theme.setMiniMenuChannelImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_epg")) {
			Theme.setMiniMenuEpgImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_fullscreen")) {
			Theme.setMiniMenuFullscreenImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_selector")) {
			Theme.setMiniMenuSelectorImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_separator")) {
			Theme.setMiniMenuSeparatorImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_play")) {
			Theme.setMiniMenuPlayImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_stop")) {
			Theme.setMiniMenuStopImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_volume")) {
			Theme.setMiniMenuVolumeImage(img);
		} else if (imageId.equalsIgnoreCase("mini_menu_field")) {
			Theme.setMiniMenuFieldImage(img);
		} else if (imageId.equalsIgnoreCase("soft_key_field")) {
			Theme.setSoftKeyFieldImage(img);
		} else if (imageId.equalsIgnoreCase("status_field")) {
			Theme.setStatusFieldImage(img);
		} else if (imageId.equalsIgnoreCase("volumecontrol")) {
			Theme.setVolumeControlImage(img);
		} else if (imageId.equalsIgnoreCase("selector_slice")) {
			Theme.setSelectorSliceImage(img);
		} else if (imageId.equalsIgnoreCase("selector_top_left")) {
			Theme.setSelectorTopLeftImage(img);
		} else if (imageId.equalsIgnoreCase("selector_top_right")) {
			Theme.setSelectorTopRightImage(img);
		} else if (imageId.equalsIgnoreCase("selector_bottom_left")) {
			Theme.setSelectorBottomLeftImage(img);
		} else if (imageId.equalsIgnoreCase("selector_bottom_right")) {
			Theme.setSelectorBottomRightImage(img);
		} else if (imageId.equalsIgnoreCase("overlay_OPEN")) {
			Theme.setOverlayOpenImage(img);
		} else if (imageId.equalsIgnoreCase("overlay_locked")) {
			Theme.setOverlayLockedImage(img);
		}
	}

	public final void restoreImages() throws RecordStoreException {
		// Only the record number before '|' is used here; the stored modtime matters just for the
		// fetch comparison.
		Hashtable index = RecordStoreHelper.loadPairs("RS_IMAGES_INDEX", false);
		RecordStore images = RecordStore.openRecordStore("RS_IMAGES", true);
		try {
			Enumeration keys = index.keys();
			String imageId = null;
			byte[] image = null;
			while (keys.hasMoreElements()) {
				imageId = (String) keys.nextElement();
				String[] keyValue = StringUtil.splitByChar((String) index.get(imageId), '|');
				int record = Integer.parseInt(keyValue[0]);
				// A record number that no longer exists makes getRecord throw, which propagates
				// after the store is closed; images applied before it stay in Theme.
				image = images.getRecord(record);
				applyImage(imageId, image);
			}
		} finally {
			images.closeRecordStore();
		}
	}

}

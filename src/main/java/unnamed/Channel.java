/*
 * Represents one channel row: it keeps the channel's programmes, tracks which one is airing and
 * which one has focus, and draws itself through Drawing.drawEpgItem. Programmes enter through
 * addProgramme, which parses their times and may move the current index. updateCurrentIndex
 * recomputes that index later and reports when the guide should be loaded again. getStreamUrl
 * wraps the channel's stream address in an auth-link request, and writeState and parse store and
 * restore a small fixed record of ids and the update time.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Channel extends DataParser implements ListItemView {

	private int channelId;
	private int seqNumber;
	private int listIndex;
	private String channelName;
	private Image logo;
	private long lastUpdate;
	private Bundle server;
	private Vector programmes;

	/**
	 * Stays -1 until set; it is persisted by writeState and restored by parse.
	 */
	private int imageRecordId = -1;
	private boolean useProgrammeImage = false;
	/**
	 * Starts true, so updateCurrentIndex asks for no retry until setGuideLoading(false) is called.
	 */
	private boolean guideLoading = true;

	private String overrideUrl;
	/**
	 * Null leaves the authenticate parameter out of the stream URL; otherwise it is sent as true
	 * or false.
	 */
	private Boolean authenticate;

	/** Index of a current programme */
	private int currentIndex;
	/** Index of a focused programme */
	private int focusIndex;

	/** Retry support */
	private int retryCount = 0;
	/**
	 * Checked by updateCurrentIndex through TimeUtil.isBeforeToday, which can grant a retry
	 * whatever retryCount holds.
	 */
	private long lastRetryTime = 0;

	public Channel() {
		this.programmes = new Vector();
	}

	public final String getProgrammeTitle(int idx) {
		String title = ""; // never return null!
		// An index out of range, including -1 when no programme is current, gives the empty
		// string.
		if (this.programmes != null && idx < this.programmes.size() && idx >= 0) {
			Program p = (Program) this.programmes.elementAt(idx);
			if (p != null) {
				title = p.getProgramTitle();
			}
		}
		// Covers a programme whose own title is null.
		if (title == null) {
			title = "";
		}
		return title;
	}

	public final String getProgrammeStart(int idx) {
		// Out of range gives "00:00", so labels keep their shape when no programme is current.
		if (this.programmes != null && idx < this.programmes.size() && idx >= 0) {
			Program p = (Program) this.programmes.elementAt(idx);
			if (p != null) {
				return p.getStartTime();
			}
		}
		return "00:00";
	}

	public final String getProgrammeEnd(int idx) {
		if (this.programmes != null && idx < this.programmes.size() && idx >= 0) {
			Program p = (Program) this.programmes.elementAt(idx);
			if (p != null) {
				return p.getEndTime();
			}
		}
		return "00:00";
	}

	public final int getProgrammeProgress(int idx) {
		if (this.programmes != null && idx < this.programmes.size() && idx >= 0) {
			Program p = (Program) this.programmes.elementAt(idx);
			if (p != null) {
				return p.getProgressPercent();
			}
		}
		// -1 marks an index out of range; updateCurrentIndex treats it like any negative progress.
		return -1;
	}

	public final void addProgramme(Program programme) {
		// Programme ids stay unique in the list: a programme whose id is already present is
		// ignored, found by a linear scan.
		boolean exists = false;
		int id = programme.getProgramId();
		if (this.programmes != null) {
			for (int i = 0; i < this.programmes.size(); i++) {
				if (((Program) this.programmes.elementAt(i)).getProgramId() == id) {
					exists = true;
					break;
				}
			}
		}
		if (exists) {
			return;
		}
		// Times must be parsed before getProgressPercent below, which the current-programme check
		// depends on.
		programme.parseTimes();
		programme.setChannel(this);
		this.programmes.addElement(programme);
		int progress = programme.getProgressPercent();
		// Progress from 0 to 9999 marks an airing programme, which becomes current and focused; if
		// several qualify, the last one added wins.
		if (progress >= 0 && progress < 10000) {
			this.currentIndex = this.programmes.size() - 1;
			this.focusIndex = this.currentIndex;
		}
	}

	public final String getStreamUrl() {
		String url = this.overrideUrl != null ? this.overrideUrl
				: "rtsp://" + server.getStreamer() + "/" + server.getEpgName() + "?clientId=" + MainMIDlet.user.getClientId()
						+ "&seq=" + this.seqNumber;
		// The whole address is escaped byte by byte, everything except ASCII letters and digits,
		// so ':' becomes %3a and the address travels as one query parameter.
		url = StringUtil.urlEncode(url);

		return Config.baseUrl + "getAuthLink?clientId=" + MainMIDlet.user.getClientId() + "&url=" + url
				+ (authenticate != null ? "&authenticate=" + authenticate.booleanValue() : "");
	}

	public final void paintItem(int index, Graphics g, int x, int y, int width, boolean selected) {
		// Shifts x right and narrows width by the same half padding, keeping the right edge:
		// padding 8 gives x+4 and width-4.
		width -= Layout.itemPadding / 2;
		x += Layout.itemPadding / 2;
		// Rows are numbered from one, and the flag is set when focus has moved off the current
		// programme.
		Drawing.drawEpgItem(this, index + 1, false, this.currentIndex != this.focusIndex, true, selected, g, x, y, width,
				getRowHeight());
	}

	public final boolean isSelectable() {
		return true;
	}

	public final Image getOverlayIcon() {
		// A channel whose id the user's set lacks gets the locked overlay.
		if (!MainMIDlet.user.containsId(this.channelId)) {
			return Theme.getOverlayLockedImage();
		}
		return Theme.getOverlayOpenImage();
	}

	public final int getRowHeight() {
		// Three small-font lines, unless the thumbnail is taller: font height 12 gives 36, and
		// with thumbnail 40 the height becomes 40+6=46.
		int minheight = Layout.smallFont.getHeight() * 3;
		if ((Layout.smallFont.getHeight() * 3) < Layout.thumbnailWidth) {
			minheight = Layout.thumbnailWidth + (Layout.smallFont.getHeight() / 2);
		}
		return minheight;
	}

	public final String getLabel() {
		// With no current programme this reads "Name:  00:00-00:00".
		return this.channelName + ": " + getProgrammeTitle(this.currentIndex) + " "
				+ getProgrammeStart(this.currentIndex) + "-" + getProgrammeEnd(this.currentIndex);
	}

	public final void setServer(Bundle s) {
		this.server = s;
	}

	/**
	 * Returns the focused programme's image if programme images are enabled
	 * and the programme has one, otherwise the logo.
	 */
	public final Image getIcon() {
		// An empty list or focusIndex -1 makes elementAt throw, and the catch falls back to the
		// logo.
		try {
			Program p = (Program) this.programmes.elementAt(this.focusIndex);
			if (this.useProgrammeImage && p.getImage() != null) {
				return p.getImage();
			}
		} catch (Exception ex) {

		}
		return this.logo;
	}

	public final Image getLogo() {
		return this.logo;
	}

	public final void setLogo(Image logo) {
		// Scaled once to a square thumbnail here, so getIcon and getLogo return the scaled image.
		this.logo = Drawing.scaleImageIfNeeded(logo, Layout.thumbnailWidth, Layout.thumbnailWidth);
	}

	public final int getChannelId() {
		return this.channelId;
	}

	public final void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public final long getLastUpdate() {
		return this.lastUpdate;
	}

	public final void setLastUpdate(final long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public final String getChannelName() {
		return this.channelName;
	}

	public final void setChannelName(final String channelName) {
		this.channelName = channelName;
	}

	public final Vector getProgrammes() {
		return this.programmes;
	}

	public final void setOverrideUrl(final String overrideUrl) {
		this.overrideUrl = overrideUrl;
	}

	public final int getCurrentIndex() {
		return this.currentIndex;
	}

	public final Program getCurrentProgramme() {
		// Null when no programme is current or the index is beyond the list.
		if (this.programmes != null && this.currentIndex >= 0 && this.currentIndex < this.programmes.size()) {
			return (Program) this.programmes.elementAt(this.currentIndex);
		}
		return null;
	}

	public final int getSeqNumber() {
		return this.seqNumber;
	}

	public final void setSeqNumber(final int seqNumber) {
		this.seqNumber = seqNumber;
	}

	public final void setAuthenticate(final Boolean authenticate) {
		this.authenticate = authenticate;
	}

	public final void setUseProgrammeImage(final boolean useProgrammeImage) {
		this.useProgrammeImage = useProgrammeImage;
	}

	public final int getFocusIndex() {
		return this.focusIndex;
	}

	public final void setFocusIndex(final int index) {
		this.focusIndex = index;
	}

	public final byte[] writeState() {

		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(buffer);

		try {
			// The field order must match parse: recordId, channelId, imageRecordId, lastUpdate, 20
			// bytes in all; name, seq and programmes are not saved.
			out.writeInt(this.recordId);
			out.writeInt(channelId);
			out.writeInt(this.imageRecordId);
			out.writeLong(this.lastUpdate);
			out.close();
		} catch (IOException e) {
		}
		return buffer.toByteArray();
	}

	public final void parse(final DataInputStream in) {
		try {
			// On a short stream reading stops at the missing field, the remaining fields keep
			// their values, and the IOException is swallowed.
			this.recordId = in.readInt();
			this.channelId = in.readInt();
			this.imageRecordId = in.readInt();
			this.lastUpdate = in.readLong();
		} catch (IOException e) {
		}
	}

	public final int getImageRecordId() {
		return imageRecordId;
	}

	public final void setImageRecordId(final int imageRecordId) {
		this.imageRecordId = imageRecordId;
	}

	public final boolean isGuideLoading() {
		return guideLoading;
	}

	public final void setGuideLoading(boolean guideLoading) {
		this.guideLoading = guideLoading;
	}

	public final int getListIndex() {
		return listIndex;
	}

	public final void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	/**
	 * Updates the current and focused programme index from the programmes'
	 * progress.
	 * 
	 * @return true if no programme matched, no guide is loading for the channel, the guide
	 *         is downloaded and a retry is due or not yet made, false
	 *         otherwise.
	 */
	public final boolean updateCurrentIndex(boolean guideAlreadyDownloaded) {
		// Search programme list for the actual programme
		if (this.programmes != null) {
			// The first programme that is not finished decides: progresses 10000, 4200, -1 make
			// index 1 current, while a negative value reached first leaves no current programme.
			for (int i = 0; i < this.programmes.size(); i++) {
				int progress = getProgrammeProgress(i);
				if (progress < 0) {
					this.currentIndex = -1;
					this.focusIndex = -1;
					return false;
				} else if (progress < 10000) {
					this.currentIndex = i;
					this.focusIndex = this.currentIndex;
					return false;
				}
			}
		}

		// Reached only when the list is empty or every programme has progress 10000 or more.
		if (isGuideLoading()) {
			return false;
		} else {
			if (guideAlreadyDownloaded) {
				// A retry is granted when TimeUtil.isBeforeToday(lastRetryTime) holds; otherwise
				// only once, until resetRetry clears retryCount.
				if (TimeUtil.isBeforeToday(lastRetryTime)) {
					return true;
				} else {
					if (retryCount == 0) {
						retryCount++;
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Resets the retry counter.
	 */
	public final void resetRetry(int currentTime) {
		// Lets updateCurrentIndex grant one more retry even when the day check fails.
		this.retryCount = 0;
	}

	public final void setLastRetryTime(long lastRetryTime) {
		this.lastRetryTime = lastRetryTime;
	}
}

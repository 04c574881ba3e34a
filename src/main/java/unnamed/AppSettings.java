/*
 * Keeps sync, retry, prompt and update timestamps, asset modification times, a layout mode, the
 * last channel id and a language code, and persists all but the language as one record named
 * "RS_SETTINGS". load() first takes the language from the device locale, then overwrites the other
 * fields from the stored record if one exists. save() writes the bytes built by toBytes(). Both
 * methods handle the same fields in the same order, so any field added to one must be added at the
 * same position in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class for storing, loading settings to persistent storage.
 */
public final class AppSettings {

	/**
	 * Defaults to 0, while most other timestamps default to -1; a missing record leaves these
	 * defaults in place.
	 */
	private long lastSync;// timestamp of last sync
	private long lastUpdate; // timestamp of last update
	private long lastChannelUpdate = -1; // timestamp of last channel list update
	
	private long lastRetry = -1; // timestamp of last retry
	
	private int layoutMode = -1;
	private long lastPrompt = -1; // timestamp of last prompt
	
	private long splashModTime = -1;
	private long brandingModTime = -1;
	private long languageModTime = -1;
	private long helpModTime = -1;
	private int lastChannelId = -1;
	
	/**
	 * Never written to the record; load() recomputes it from the locale each time and keeps "en"
	 * when that fails.
	 */
	private String language = "en";

	public AppSettings() {
	}

	public long getLastSync() {
		return this.lastSync;
	}

	public void setLastSync(long sync) {
		this.lastSync = sync;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long update) {
		this.lastUpdate = update;
	}

	public long getLastChannelUpdate() {
		return lastChannelUpdate;
	}

	public void setLastChannelUpdate(long update) {
		this.lastChannelUpdate = update;
	}

	public void setLayoutMode(int layout) {
		this.layoutMode = layout;
	}

	public String getLanguage() {
		return this.language;
	}
	
	public long getLastRetry() {
		return this.lastRetry;
	}

	public void setLastRetry(long time) {
		this.lastRetry = time;
	}
	
	public long getLastPrompt() {
		return this.lastPrompt;
	}

	public void setLastPrompt(long time) {
		this.lastPrompt = time;
	}

	public long getSplashModTime() {
		return this.splashModTime;
	}

	public void setSplashModTime(long modTime) {
		this.splashModTime = modTime;
	}

	public long getBrandingModTime() {
		return this.brandingModTime;
	}

	public void setBrandingModTime(long modTime) {
		this.brandingModTime = modTime;
	}

	public long getLanguageModTime() {
		return this.languageModTime;
	}

	public void setLanguageModTime(long modTime) {
		this.languageModTime = modTime;
	}

	public long getHelpModTime() {
		return this.helpModTime;
	}

	public void setHelpModTime(long modTime) {
		this.helpModTime = modTime;
	}

	public void setLastChannelId(int channelId) {
		this.lastChannelId = channelId;
	}

	// the splash and branding stores are gone: fetch them again
	public void resetLogin() {
		this.splashModTime = -1;
		this.brandingModTime = -1;
	}

	public void save() {
		RecordStoreHelper.saveRecord("RS_SETTINGS", toBytes(), true);
	}

	public void load() {

		try {
			// Keeps the first two characters of the locale, so "fi-FI" gives "fi"; a null or
			// one-character property throws, and the catch leaves the previous language.
			language = System.getProperty("microedition.locale").substring(0, 2);
		} catch (Exception ex) {
		}

		// A null result means nothing has been saved yet, and every field keeps its current value.
		byte[] settingsBytes = RecordStoreHelper.loadFirstRecord("RS_SETTINGS");
		if (settingsBytes != null) {
			try {
				DataInputStream din = new DataInputStream(new ByteArrayInputStream(settingsBytes));
				// Reads 3 longs, an int, 6 longs and an int, 80 bytes in all, in exactly the order
				// toBytes() writes them. A shorter record throws partway through, so fields read
				// before that point are updated and the rest keep their old values.
				this.lastSync = din.readLong();
				this.lastUpdate = din.readLong();
				this.lastChannelUpdate = din.readLong();
				
				this.layoutMode = din.readInt();
				this.lastRetry = din.readLong();
				this.lastPrompt = din.readLong();
				this.splashModTime = din.readLong();
				this.brandingModTime = din.readLong();
				this.languageModTime = din.readLong();
				this.helpModTime = din.readLong();
				this.lastChannelId = din.readInt();
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Serializes the same fields in the order load() reads them, giving an 80-byte array.
	 */
	private byte[] toBytes() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		
		try {			
			dout.writeLong(lastSync);
			dout.writeLong(lastUpdate);
			dout.writeLong(lastChannelUpdate);
			dout.writeInt(layoutMode);
			dout.writeLong(lastRetry);
			dout.writeLong(lastPrompt);
			dout.writeLong(splashModTime);
			dout.writeLong(brandingModTime);
			dout.writeLong(languageModTime);
			dout.writeLong(helpModTime);
			dout.writeInt(lastChannelId);
			// On an IOException the catch is silent, so whatever bytes were already written are
			// returned.
			dout.close();
		} catch (IOException ioe) {
		}
		
		return bout.toByteArray();
	}
}

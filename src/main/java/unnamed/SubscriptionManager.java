/*
 * Holds the list of subscription alternatives, stores it in record stores and refreshes it from
 * the server. refreshSubscriptions loads the cached list without images, keeps it as a snapshot,
 * then starts an empty list that the XML tag callbacks fill. When the closing
 * getSubscriptionAlternatives tag arrives, it fetches price points for each alternative. It then
 * downloads each image or reuses the cached one by comparing modification times. Images sit in a
 * separate record store that is opened on demand and closed after each batch, and the find methods
 * need a list from a load or refresh first.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SubscriptionManager extends ServerRequest {
	private RecordStore imageStore;

	private SubscriptionOptions subscriptions;

	/**
	 * Snapshot of the cached list, used only to compare modification times and to reuse image
	 * record ids.
	 */
	private SubscriptionOptions cachedSubscriptions;

	/**
	 * The alternative being built between its start and end tags; channel tags add ids to it.
	 */
	private Subscription pendingSubscription;

	private PricePointParser pricePointParser;

	public final SubscriptionOptions getSubscriptions() {
		return subscriptions;
	}

	/**
	 * Linear search that returns the first alternative with an equal id, or null if none matches.
	 */
	public final Subscription findSubscription(String id) {
		Subscription subscription = null;

		for (int i = 0; i < subscriptions.getAlternatives().size(); i++) {
			Subscription alternative = (Subscription) subscriptions.getAlternatives().elementAt(i);

			if (alternative.getSubscriptionId().equals(id)) {
				subscription = alternative;

				break;
			}
		}

		return subscription;
	}

	private Subscription findCachedSubscription(String id) {
		Subscription subscription = null;

		for (int i = 0; i < cachedSubscriptions.getAlternatives().size(); i++) {
			Subscription alternative = (Subscription) cachedSubscriptions.getAlternatives().elementAt(i);

			if (alternative.getSubscriptionId().equals(id)) {
				subscription = alternative;

				break;
			}
		}

		return subscription;
	}

	public final void refreshSubscriptions() {
		// Order matters: the cache must be loaded before it becomes the snapshot, and the fresh
		// list must exist before the request, because the tag callbacks add to it.
		loadSubscriptionsFromCache(false);

		/* store everything in separate variable for later comparison */
		cachedSubscriptions = subscriptions;

		/* create fresh instance for receiving new data */
		subscriptions = new SubscriptionOptions();

		sendGet(Config.baseUrl + "getSubscriptionAlternatives?clientId=" + MainMIDlet.user.getClientId());
	}

	public final void onStartTag() {
		if (isTag("alternative")) {
			pendingSubscription = new Subscription();

			pendingSubscription.setSubscriptionId(xpp.getAttributeValue(null, "subOptionId"));
			pendingSubscription.setName(xpp.getAttributeValue(null, "subName"));
			// Only the exact value "1" marks the base subscription.
			pendingSubscription.setBase("1".equals(xpp.getAttributeValue(null, "base")));

			// Without a modtime attribute, the alternative keeps its initial modification time.
			String v = xpp.getAttributeValue(null, "modtime");
			if (v != null)
				pendingSubscription.setModTime(Long.parseLong(v));

			v = xpp.getAttributeValue(null, "free");
			if (v != null)
				pendingSubscription.setFree("true".equalsIgnoreCase(v));
			else
				pendingSubscription.setFree(false);
		} else

			if (isTag("ch") || isTag("channel")) {
				// Ids are stored as Integer objects so findSubscriptionForChannel can match them
				// by value with contains.
				pendingSubscription.addId(new Integer(Integer.parseInt(xpp.getAttributeValue(null, "id"))));
			}
	}

	public final void onEndTag() {
		if (isTag("baseText")) {
			subscriptions.setPayload(characters.trim());
		} else

			if (isTag("alternative")) {
				subscriptions.addAlternative(pendingSubscription);
			} else

				if (isTag("packageText")) {
					pendingSubscription.setSummary(characters.trim());
				} else

					if (isTag("packageInformationText")) {
						pendingSubscription.setDescription(characters.trim());
					} else

						if (isTag("getSubscriptionAlternatives")) {
							// One price point parser is reused for every alternative and across
							// refreshes.
							if (pricePointParser == null)
								pricePointParser = new PricePointParser();

							/*
							 * request the price points of every alternative
							 */
							for (int i = 0; i < subscriptions.getAlternatives().size(); i++) {
								Subscription alternative = (Subscription) subscriptions.getAlternatives().elementAt(i);

								pricePointParser.setSubscription(alternative);

								// Each request is followed by waitOn(this) before the next
								// alternative; any exception is ignored so the loop goes on.
								try {
									pricePointParser.requestPricePoints();

									pricePointParser.waitOn(this);
								} catch (Exception e) {
								}
							}

							Subscription cachedSub = null;

							Subscription subscription = null;

							/* download changed images, reuse cached ones otherwise */
							for (int i = 0; i < subscriptions.getAlternatives().size(); i++) {
								subscription = (Subscription) subscriptions.getAlternatives().elementAt(i);

								cachedSub = findCachedSubscription(subscription.getSubscriptionId());

								// Example: cached mod time 100 and new 200 downloads the image;
								// 200 and 200 reuses the cached record id and image. A new
								// alternative with mod time -1 gets neither.
								if ((cachedSub == null && subscription.getModTime() != -1)
								    || (cachedSub != null && cachedSub.getModTime() < subscription.getModTime())) {
									try {
										downloadImage(subscription);
									} catch (Exception e) {

									}
								} else {
									if (cachedSub != null) {
										subscription.setImageRecordId(cachedSub.getImageRecordId());

										subscription.setImage(loadCachedImage(subscription));
									}
								}
							}

							try {
								// Closes the image store that the downloads or cached loads above
								// opened.
								closeImageStore();
							} catch (RecordStoreException e) {
							}
						} else {
							checkResult();
						}
					}

	private void downloadImage(Subscription subscription) throws RecordStoreException {
		byte[] data = loadBytes(Config.baseUrl + "getImage?" + "imageId=" + subscription.getSubscriptionId() + "&clientId="
		    + MainMIDlet.user.getClientId() + "&type=" + Config.IMAGE_TYPE_SUBSCRIPTION);

		// The image is stored and decoded only when the response content type equals
		// Config.imageMimeType, ignoring case.
		if (this.getContentType().equalsIgnoreCase(Config.imageMimeType)) {
			/* saving image to RecordStore */
			if (data != null) {
				openImageStore();

				// Passes the existing record id so a known image record can be written again
				// rather than added.
				int imageRecordId = RecordStoreHelper.writeRecordTo(imageStore, subscription.getImageRecordId(), data);

				// On a failed write the store reference is dropped, so a later openImageStore
				// opens it again, and the old record id is kept.
				if (imageRecordId == Config.recordWriteFailed) {
					// error
					imageStore = null;
				} else {
					subscription.setImageRecordId(imageRecordId);
				}
			}

			// Decoding runs even if the store write failed; null or undecodable data leaves the
			// image unchanged.
			try {
				/* update subscription */
				subscription.setImage(Image.createImage(data, 0, data.length));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A record id of -1 means nothing is cached; any failure reading or decoding returns null.
	 */
	private Image loadCachedImage(Subscription subscription) {
		/* check if image is ready in cache */
		if (subscription.getImageRecordId() == -1) {
			return null;
		}

		Image image;
		try {
			openImageStore();

			byte[] bytes = imageStore.getRecord(subscription.getImageRecordId());

			image = Image.createImage(bytes, 0, bytes.length);
		} catch (Exception e) {
			image = null;
		}

		return image;
	}

	public final void loadSubscriptionsFromCache(boolean loadImages /* if false load data without images */) {
		// Rebuilds the list from the first RS_SUB_BASE record and every RS_SUBS record, each
		// tagged with its record id.
		subscriptions = new SubscriptionOptions();

		/* base subscription */
		byte[] data = RecordStoreHelper.loadFirstRecord("RS_SUB_BASE");

		subscriptions.parse(data);

		/* complete list of alternatives */
		Hashtable recordTable = RecordStoreHelper.loadHashtable("RS_SUBS");

		// Hashtable key order is unspecified, so the alternatives need not come back in record
		// order.
		Enumeration keys = recordTable.keys();

		Subscription sub = null;

		while (keys.hasMoreElements()) {
			Integer recordId = (Integer) keys.nextElement();

			sub = new Subscription();

			byte[] bs = (byte[]) recordTable.get(recordId);

			sub.parse(bs);

			sub.setRecordId(recordId);

			if (loadImages) {
				sub.setImage(loadCachedImage(sub));
			}

			subscriptions.addAlternative(sub);
		}

		// The image store is closed only here, because only loadCachedImage can have opened it.
		if (loadImages) {
			try {
				closeImageStore();
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Writes the base data when toBytes returns non-null, then deletes and recreates RS_SUBS so it
	 * holds only the current alternatives. Any RecordStoreException ends the save silently.
	 */
	public final void saveSubscriptions() {
		try {
			/* base subscription */

			if (subscriptions.toBytes() != null) {
				RecordStoreHelper.saveRecord("RS_SUB_BASE", subscriptions.toBytes(), true);
			}

			/* other subscriptions - erase previous data */

			/* first remove all existing records */

			try {
				// Deleting a store that does not exist throws, and that exception is ignored.
				RecordStore.deleteRecordStore("RS_SUBS");
			} catch (RecordStoreException e) {
				// if the store did not exist an exception will be thrown
			}

			Subscription sub = null;

			byte[] bs = null;
			RecordStore store = null;

			store = RecordStore.openRecordStore("RS_SUBS", true);

			for (int i = 0; i < subscriptions.getAlternatives().size(); i++) {
				sub = (Subscription) subscriptions.getAlternatives().elementAt(i);

				bs = sub.toBytes();

				store.addRecord(bs, 0, bs.length);
			}

			store.closeRecordStore();
		} catch (RecordStoreException e) {

		}
	}

	/**
	 * Returns the first alternative whose id list contains the channel's id, or null if none does.
	 */
	public final Subscription findSubscriptionForChannel(Channel channel) {
		Subscription subscription = null;

		for (int i = 0; i < subscriptions.getAlternatives().size(); i++) {
			Subscription alternative = (Subscription) subscriptions.getAlternatives().elementAt(i);

			if (alternative.getIds().contains(new Integer(channel.getChannelId()))) {
				subscription = alternative;

				break;
			}
		}

		return subscription;
	}

	/**
	 * Opens the store, creating it if missing, only when no store is already open.
	 */
	private void openImageStore() throws RecordStoreException {
		if (imageStore == null)
			imageStore = RecordStore.openRecordStore("RS_SUBS_IMAGES", true);
	}

	private void closeImageStore() throws RecordStoreException {
		if (imageStore != null) {
			imageStore.closeRecordStore();

			// Clearing the reference lets the next openImageStore reopen the store.
			imageStore = null;
		}
	}
}

/*
 * Fetches the channel list, groups and subscriptions from the server. A background thread then
 * gives each channel its logo, from the record store or by download, before starting a
 * ProgramGuideRequest for the channels. Parsing builds Bundles from channels elements, Channels
 * inside them, and Subscriptions, with the current* fields holding the element being filled. Logo
 * bytes live in RS_CHANNEL_IMAGES and channel state in RS_CHANNELS; both stores open lazily on
 * download and close at the end of run.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.xmlpull.v1.XmlPullParserException;

public final class ChannelLoader extends ServerRequest
implements Runnable
{
  private Vector channels;
  private Vector channelGroups;
  private Vector subscriptions = new Vector();
  private com.soldetix.MainController context;
  private Bundle currentGroup;
  private Channel currentChannel;
  private Subscription currentSubscription;
  private RecordStore imageStore;
  private RecordStore channelStore;

  public ChannelLoader(com.soldetix.MainController controller)
  {
    this.context = controller;
  }

  public final Vector getChannelGroups() {
    return this.channelGroups; } 
  public final Vector getSubscriptions() { return this.subscriptions; }


  public final void requestChannels()
  {
    sendGet(this.url);
  }

  public final void parseResponse()
    throws IOException, XmlPullParserException
  {
    super.parseResponse();
  }

  public final void onStartTag() {
    String str;
    if (isTag("channels")) {
      this.currentGroup = new Bundle();
      try {
        this.currentGroup.setEpgName(this.xpp.getAttributeValue(null, "epgName"));
        this.currentGroup.setStreamer(this.xpp.getAttributeValue(null, "streamer"));
        // A missing or bad submodtime throws after epgName and streamer are already set; the
        // bundle is still added at its end tag.
        this.currentGroup.setSubModtime(Long.parseLong(this.xpp.getAttributeValue(null, "submodtime")));
      }
      catch (Exception e)
      {
      }
    }
    else if (isTag("channel")) {
      this.currentChannel = new Channel();
      try {
        // A parse failure in this block skips the attributes after it, but the channel is still
        // added when its end tag arrives.
        this.currentChannel.setChannelId(Integer.parseInt(this.xpp.getAttributeValue(null, "id")));

        this.currentChannel.setSeqNumber(Integer.parseInt(this.xpp.getAttributeValue(null, "sequenceId")));

        this.currentChannel.setChannelName(this.xpp.getAttributeValue(null, "name"));
        if ((str = this.xpp.getAttributeValue(null, "modtime")) != null)
        {
          this.currentChannel.setLastUpdate(Long.parseLong(str));
        }
        if ((str = this.xpp.getAttributeValue(null, "authenticate")) != null)
        {
          this.currentChannel.setAuthenticate(new Boolean(str.equals("true")));
        }

        String live = this.xpp.getAttributeValue(null, "live");
        String vod = this.xpp.getAttributeValue(null, "vod");
        // A non-numeric live or vod value jumps to the catch before logoOption is read.
        if (live != null)
          Integer.parseInt(live);
        if (vod != null)
          Integer.parseInt(vod);
        String logoOption;
        if ((logoOption = this.xpp.getAttributeValue(null, "logoOption")) != null)
          this.currentChannel.setUseProgrammeImage(logoOption.equals("0"));
      }
      catch (Exception e)
      {
      }
    }
    else if (isTag("subscription")) {
      this.currentSubscription = new Subscription();
      if ((str = this.xpp.getAttributeValue(null, "endTime")) != null) {
        // endTime is converted to local time before being stored.
        this.currentSubscription.setEndTime(TimeUtil.applyServerOffset(Long.parseLong(str)));
      }
      if ((str = this.xpp.getAttributeValue(null, "recurring")) != null) {
        this.currentSubscription.setRecurring(new Boolean("true".equalsIgnoreCase(str)));
      }
      if ((str = this.xpp.getAttributeValue(null, "duration")) != null)
        this.currentSubscription.setDuration(Integer.parseInt(str));
    }
  }

  public final void onEndTag()
  {
    if (isTag("channels")) {
      if (this.channelGroups == null) {
        this.channelGroups = new Vector();
      }
      // Groups are kept in the order they arrive.
      this.channelGroups.addElement(this.currentGroup);
    }
    else if (isTag("channel")) {
      // Needs the enclosing channels element, since currentGroup is created by its start tag.
      this.currentGroup.addChannel(this.currentChannel);
    }
    else if (isTag("link")) {
      this.characters.trim();
    }
    else if (isTag("rtspUrl"))
    {
      this.currentChannel.setOverrideUrl(this.characters.trim());
    }
    else if (isTag("id"))
    {
      // An id element must follow a subscription start tag; the subscription's own end tag then
      // overwrites the subscriptionId with its text.
      this.currentSubscription.setSubscriptionId(this.characters.trim());
    }
    else if (isTag("subscription"))
    {
      this.currentSubscription.setSubscriptionId(this.characters.trim());
      this.subscriptions.addElement(this.currentSubscription);
    }
    else {
      checkResult();
    }
  }

  /**
   * Keeps the vector itself rather than a copy, and returns at once; the work happens in run.
   */
  public final void startLoading(Vector channels) {
    this.channels = channels;
    new Thread(this).start();
  }

  // Restores channel logos from the record store, downloads missing or outdated ones, then starts the guide request.
  public final void run() {
    // Persisted channels come keyed by record id. They are re-indexed by channel id as a string so
    // the live list can be matched against them.
    Hashtable persisted = RecordStoreHelper.loadHashtable("RS_CHANNELS");
    Hashtable persistedById = new Hashtable(persisted.size());

    for (Enumeration keys = persisted.keys(); keys.hasMoreElements(); )
    {
      Integer recordId = (Integer)keys.nextElement();
      Channel persistedChannel = new Channel();
      persistedChannel.setRecordId(recordId.intValue());
      persistedChannel.parse((byte[])persisted.get(recordId));

      persistedById.put(persistedChannel.getChannelId() + "", persistedChannel);
    }

    // An exception for one channel is swallowed so the remaining channels are still processed.
    for (int i = 0; i < this.channels.size(); i++)
      try {
        Channel channel = (Channel)this.channels.elementAt(i);
        Object cached;
        if ((cached = persistedById.get(channel.getChannelId() + "")) == null)
        {
          downloadImage(channel);
        } else {
          Channel cachedChannel = (Channel)cached;
          // The live channel takes over the stored record id and index, which a later download
          // passes to writeRecordTo.
          channel.setRecordId(cachedChannel.getRecordId());
          channel.setImageRecordId(cachedChannel.getImageRecordId());
          // A stored modtime older than the server's triggers a fresh download, e.g. 100 against
          // 200; an equal or newer one reuses the cached image.
          if (cachedChannel.getLastUpdate() < channel.getLastUpdate())
          {
            downloadImage(channel);
          } else {
            persistedById.remove(channel.getChannelId() + "");
            channel.setLogo(getCachedImage(channel));
            this.context.refreshChannel(channel);
          }
        }
      } catch (Exception e) {
      }
    try
    {
      Vector loadedChannels = this.channels;
      // The guide request starts only after every channel has been handled, and the stores are
      // closed after that.
      ProgramGuideRequest guideRequest = new ProgramGuideRequest(this.context);
      guideRequest.setChannels(loadedChannels);
      guideRequest.start();
    } catch (Exception e) {
    }
    try {
      if (this.imageStore != null) {
        this.imageStore.closeRecordStore();
      }
      if (this.channelStore != null)
        this.channelStore.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  private Image getCachedImage(Channel channel) {
    try {
      openImageStore();
      byte[] record;
      // Reads the image record at the channel's record index; any failure, including a missing
      // record, yields null.
      return Image.createImage(record = this.imageStore.getRecord(channel.getImageRecordId()), 0, record.length);
    } catch (Exception e) {
    }
    return null;
  }

  private void downloadImage(Channel channel) throws InterruptedException, RecordStoreException
  {
    String str = Config.baseUrl + "getImage?imageId=" + channel.getChannelId() + "&clientId=" + MainMIDlet.user.getClientId() + "&type=" + Config.IMAGE_TYPE_LOGO;

    byte[] imageData = null;

    // up to three attempts, two seconds apart
    for (int i = 0; (imageData == null) && (i < 3); i++) {
      if ((imageData = loadBytes(str)) != null) {
        break;
      }
      Thread.sleep(2000L);
    }

    // A response whose content type differs from Config.imageMimeType is discarded without
    // touching the stores or the logo.
    if (getContentType().equalsIgnoreCase(Config.imageMimeType)) {
      if (imageData != null)
      {
        openImageStore();
        int recordIndex;
        // A Config.recordWriteFailed result drops the store reference so the next access reopens it;
        // otherwise the new index is saved on the channel before its state is written.
        if ((recordIndex = RecordStoreHelper.writeRecordTo(this.imageStore, channel.getImageRecordId(), imageData)) == Config.recordWriteFailed)
          this.imageStore = null;
        else {
          channel.setImageRecordId(recordIndex);
        }
        if (this.channelStore == null) {
          this.channelStore = RecordStore.openRecordStore("RS_CHANNELS", true);
        }

        if (RecordStoreHelper.writeRecordTo(this.channelStore, channel.getRecordId(), channel.writeState()) == Config.recordWriteFailed)
          this.channelStore = null;
      }
      try {
        // With no data after three attempts this call fails inside the try, leaving the logo
        // unchanged.
        channel.setLogo(Image.createImage(imageData, 0, imageData.length));

        this.context.refreshChannel(channel);
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Opens the image store once, creating it if absent. Later calls reuse it until run closes it or
   * a failed write clears it.
   */
  private void openImageStore() throws RecordStoreException {
    if (imageStore == null)
      imageStore = RecordStore.openRecordStore("RS_CHANNEL_IMAGES", true);
  }
}

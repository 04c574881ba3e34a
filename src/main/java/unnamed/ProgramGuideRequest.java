/*
 * Parses an XML programme guide response, appending one Program to the current channel for each
 * "item" element and filling its subtitle from the text of "comment" elements. start() hands this
 * request to a low-priority CacheLoaderThread. The static package-private helpers take the request
 * as an argument and read or change its private state. The image update compares each parsed
 * programme with records decoded from the RS_PROGRAMS store. It downloads new or newer images and
 * saves both the image bytes and the programme record, or reuses a cached image record.
 * loadCachedItems must run before any image update, because the cache lookup iterates cachedItems.
 * The two record stores are opened lazily and closed once at the end of updateImages.
 */
package unnamed;

import com.soldetix.MainController;
import com.soldetix.MainMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ProgramGuideRequest extends ServerRequest {
    /**
     * Target of parsed items; updateImages reassigns it to each channel in turn while it works
     * through the list.
     */
    private Channel channel;
    private MainController host;
    private Program currentItem;
    private Vector channels;
    /**
     * Programs decoded from RS_PROGRAMS, each stamped with its record id, rebuilt by
     * loadCachedItems.
     */
    private Vector cachedItems;
    /**
     * Set back to null after a failed write so the next use reopens the store.
     */
    private RecordStore programStore;
    private RecordStore imageStore;

    public ProgramGuideRequest(MainController host) {
        this.host = host;
    }

    public final void setChannel(Channel channel) {
        this.channel = channel;
    }

    public final void setChannels(Vector channels) {
        this.channels = channels;
    }

    public final void start() {
        Thread thread = new CacheLoaderThread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Only a leading run of ended programmes is removed: for ended, ended, running, ended the
     * count stops at 2 and the trailing ended entry stays.
     */
    public static void trimPlayedItems(Channel channel) {
        if (channel.getProgrammes() == null) {
            return;
        }
        int trimCount = 0;
        // Empty body; the loop only advances the count until the first programme that has not
        // ended.
        for (int i = 0; i < channel.getProgrammes().size() && TimeUtil.hasEnded((Program)channel.getProgrammes().elementAt(i)); trimCount++, i++) {
        }
        // Removing index 0 repeatedly shifts the rest down, so exactly trimCount entries are
        // dropped from the front.
        for (int i = trimCount; i > 0; --i) {
            channel.getProgrammes().removeElementAt(0);
        }
        channel.updateCurrentIndex(false);
    }

    /**
     * An exception while reading attributes skips the remaining attribute setters, but the partly
     * filled Program is still added to the channel.
     */
    public final void onStartTag() {
        String modtime;
        if(isTag("item")) {
            this.currentItem = new Program();
            try {
                String id;
                if((id = this.xpp.getAttributeValue(null, "id")) != null) {
                    this.currentItem.setProgramId(Integer.parseInt(id));
                }
                if ((modtime = this.xpp.getAttributeValue(null, "modtime")) != null) {
                    this.currentItem.setModtime(Long.parseLong(modtime));
                }
                this.currentItem.setTitle(this.xpp.getAttributeValue(null, "name"));
                this.currentItem.setStartTime(this.xpp.getAttributeValue(null, "stime"));
                this.currentItem.setEndTime(this.xpp.getAttributeValue(null, "etime"));
            }
            catch (Exception e) {}
            this.channel.addProgramme(this.currentItem);
        }
    }

    public final void onEndTag() {
        // Calling the base first keeps the result and errorDescription checks running for every
        // end tag.
        super.onEndTag();
        if(isTag("comment")) {
            // Uses the last text event, which parseResponse has already stripped of CR and LF, and
            // assigns it to the most recently started item.
            this.currentItem.setSubtitle(this.characters);
        }
    }
    private void updateImagesForChannel(Channel channel) {
        byte[] imageBytes = null;
        Image image = null;
        for (int i = 0; i < channel.getProgrammes().size(); ++i) {
            Program program = (Program)channel.getProgrammes().elementAt(i);
            // Programmes with id 0 have no server image to fetch and are skipped.
            if (program.getProgramId() == 0) continue;
            Program cachedItem = null;
            cachedItem = this.findCachedItem(program.getProgramId(), channel.getChannelId());
            // Downloads when there is no cached record and modtime is not -1, or when the cached
            // record is older. For example, cached 100 against parsed 120 downloads, while cached
            // 120 against parsed 120 falls through to reuse the cached image.
            if (cachedItem == null && program.getModtime() != -1L || cachedItem != null && cachedItem.getModtime() < program.getModtime()) {
                try {
                    String url = Config.baseUrl + "getImage?imageId=" + program.getProgramId() + "&clientId=" + MainMIDlet.user.getClientId() + "&type=" + Config.IMAGE_TYPE_PROGRAM;
                    imageBytes = this.loadBytes(url);
                    // Nothing is stored unless the server answered with the expected image MIME
                    // type, so an error page is not cached as an image.
                    if (this.getContentType().equalsIgnoreCase(Config.imageMimeType)) {
                        if (imageBytes != null) {
                            this.openImageStore();
                            int imageRecordId = RecordStoreHelper.writeRecordTo(this.imageStore, program.getImageRecordId(), imageBytes);
                            // On a failed write the handle is dropped so openImageStore opens the
                            // store again next time.
                            if (imageRecordId == Config.recordWriteFailed) {
                                this.imageStore = null;
                            } else {
                                program.setImageRecordId(imageRecordId);
                            }
                        }
                        if (this.programStore == null) {
                            this.programStore = RecordStore.openRecordStore("RS_PROGRAMS", true);
                        }
                        // The programme record is written even when no bytes came back, recording
                        // its modtime.
                        if (RecordStoreHelper.writeRecordTo(this.programStore, program.getRecordId(), program.toBytes()) == Config.recordWriteFailed) {
                            this.programStore = null;
                        }
                        try {
                            // A null or undecodable payload throws here and is swallowed, leaving
                            // the programme without an image.
                            image = Image.createImage(imageBytes, 0, imageBytes.length);
                            program.setImage(image);
                        }
                        catch (Exception e) {
                        }
                    }
                }
                catch (Exception localException) {
                }
                // Skips the cache-reuse branch below, since this programme was just handled by the
                // download path.
                continue;
            }
            if (cachedItem == null) continue;
            // Reuses the stored image record rather than downloading again.
            program.setImageRecordId(cachedItem.getImageRecordId());
            Image im = this.loadImageFromCache(program);
            program.setImage(im);
        }
    }

    /**
     * Linear search; an entry matches only when both the programme id and the channel id agree,
     * and the first match wins.
     */
    private Program findCachedItem(int id, int channelId) {
        Program item = null;
        for (int i = 0; i < this.cachedItems.size(); ++i) {
            item = (Program)this.cachedItems.elementAt(i);
            if (item.getProgramId() != id || item.getChannelId() != channelId) continue;
            return item;
        }
        return null;
    }

    private Image loadImageFromCache(Program program) {
        // -1 marks a programme with no stored image; any read or decode failure below also yields
        // null.
        if (program.getImageRecordId() == -1) {
            return null;
        }
        byte[] payload = null;
        try {
            Image image = null;
            this.openImageStore();
            payload = this.imageStore.getRecord(program.getImageRecordId());
            image = Image.createImage(payload, 0, payload.length);
            return image;
        }
        catch (Exception localException) {
        }
        return null;
    }

    private void openImageStore() throws RecordStoreException {
        if (this.imageStore == null) {
            this.imageStore = RecordStore.openRecordStore("RS_PROGRAM_IMAGES", true);
        }
    }

    static void loadCachedItems(ProgramGuideRequest request) {
        Hashtable hashtable = RecordStoreHelper.loadHashtable("RS_PROGRAMS");
        Enumeration enumeration = hashtable.keys();
        Integer recordId = null;
        // Replaces any earlier list, so calling it again reloads the cache from the store.
        request.cachedItems = new Vector();
        while (enumeration.hasMoreElements()) {
            recordId = (Integer)enumeration.nextElement();
            Program item = new Program();
            byte[] payload = (byte[])hashtable.get(recordId);
            item.parse(payload);
            item.setRecordId(recordId.intValue());
            request.cachedItems.addElement(item);
        }
    }

    static Vector getChannels(ProgramGuideRequest request) {
        return request.channels;
    }

    static Channel assignChannel(ProgramGuideRequest request, Channel channel) {
        request.channel = channel;
        return channel;
    }

    static Channel getChannel(ProgramGuideRequest request) {
        return request.channel;
    }

    /**
     * With a channel list, each channel becomes the current one in turn and the collector runs
     * between channels; otherwise only the single current channel is processed.
     */
    static void updateImages(ProgramGuideRequest request) {
        if (request.channels != null) {
            for (int i = 0; i < request.channels.size(); ++i) {
                request.channel = (Channel)request.channels.elementAt(i);
                request.updateImagesForChannel(request.channel);
                System.gc();
            }
        } else {
            request.updateImagesForChannel(request.channel);
        }
        // Stores are closed once after all channels are done; errors while closing are ignored.
        try {
            if (request.imageStore != null) {
                request.imageStore.closeRecordStore();
            }
            if (request.programStore != null) {
                request.programStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the live info screen only when it shows this channel. The retry count is reset to
     * 0 only if the channel now has programmes, and the retry time is always stamped. A failed
     * lookup or cast throws, is swallowed, and skips the retry bookkeeping too.
     */
    static void refreshGuideScreen(ProgramGuideRequest request, Channel channel) {
        try {
            EpgScreen screen = ((ChannelListScreen)ChannelRegistry.getInstance().findModule("LIVE")).getChannelInfoScreen();
            if (screen != null && screen.getChannel() == channel) {
                screen.refresh();
            }
            if (channel.getProgrammes() != null && channel.getProgrammes().size() != 0) {
                channel.resetRetry(0);
            }
            channel.setLastRetryTime(System.currentTimeMillis());
            return;
        }
        catch (Exception exception) {
        }
    }

    static MainController getHost(ProgramGuideRequest request) {
        return request.host;
    }

}

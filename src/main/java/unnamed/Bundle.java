/*
 * Groups channels under one EPG name, streamer and subscription modtime, as filled in from a
 * channels element.
 */
package unnamed;

import java.util.Vector;

public final class Bundle {
    private Vector channels = new Vector();

    private String epgName;

    private String streamer;

    private long subModtime;

    public final void addChannel(Channel channel) {
        // Sets the channel's back-link to this bundle before appending it; getChannels returns
        // this same live vector.
        channel.setServer(this);
        channels.addElement(channel);
    }

    public final Vector getChannels() {
        return channels;
    }

    public final String getEpgName() {
        return epgName;
    }

    public final void setEpgName(String epgName) {
        this.epgName = epgName;
    }

    public final String getStreamer() {
        return streamer;
    }

    public final void setStreamer(String streamer) {
        this.streamer = streamer;
    }

    public final long getSubModtime() {
        return subModtime;
    }

    public final void setSubModtime(long subModtime) {
        this.subModtime = subModtime;
    }
}

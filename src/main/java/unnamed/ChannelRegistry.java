package unnamed;

import java.util.Vector;

public final class ChannelRegistry {

    private static ChannelRegistry instance;

    private Vector channels;

    public static ChannelRegistry getInstance() {
        if (instance == null) {
            instance = new ChannelRegistry();
        }
        return instance;
    }

    private ChannelRegistry() {
        super();
    }


    /**
        * @return Returns the channels.
        */
    public final Vector getChannels() {
        return channels;
    }

    /**
        * @param channels
        *            The channels to set.
        */
    public final void setChannels(Vector channels) {
        this.channels = channels;
    }

    public final AbstractItem findChannel(String callNumber) {
        for (int i = 0; i < channels.size(); i++) {
            AbstractItem channel = (AbstractItem) channels.elementAt(i);
            if (callNumber.equalsIgnoreCase(channel.getTitle2())) {
                return channel;
            }
        }
        return null;
    }
}

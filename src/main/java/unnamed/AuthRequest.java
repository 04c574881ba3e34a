/*
 * Sends a GET to the stream URL of the channel given by setChannel, which must be called first,
 * and exposes the link its answer carries.
 */
package unnamed;

public final class AuthRequest extends ServerRequest {
    private Channel channel;

    public final void setChannel(Channel channel) {
        this.channel = channel;
    }

    public final void requestAuthLink() {
        sendGet(channel.getStreamUrl());
    }

    public final String getAuthLink() {
        return characters;
    }

}

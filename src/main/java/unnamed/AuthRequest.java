/*
 * Sends a GET to the stream URL of the channel given by setChannel, which must be called first,
 * and exposes the raw response text.
 */
package unnamed;

public final class AuthRequest extends ServerRequest {
    private Channel channel;

    public final void setChannel(Channel channel) {
        this.channel = channel;
    }

    public final void loadDetail() {
        sendGet(channel.getStreamUrl());
    }

    public final String getText() {
        return characters;
    }

}

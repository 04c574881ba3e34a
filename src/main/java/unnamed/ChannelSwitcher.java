/*
 * Sends an XML SwitchChannel command by POST to the streaming-control endpoint, with the channel's
 * sequence number and the user's client id.
 */
package unnamed;

import com.soldetix.MainMIDlet;

public final class ChannelSwitcher extends ServerRequest {
	private static final String controlUrl = Config.baseUrl + "streamingControl";

	public final void switchChannel(Channel channel) {
		// Clears the error state left by an earlier request before sending.
		failed = false;
		errorMessage = null;

		// A null channel omits the sequenceID element.
		sendPost(controlUrl, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<streamingControl>"
		    + "<commandAction>" + "SwitchChannel" + "</commandAction>"
		    + (channel != null ? "<sequenceID>" + channel.getSeqNumber() + "</sequenceID>" : "") + "<clientID>"
		    + MainMIDlet.user.getClientId() + "</clientID>" + "</streamingControl>").getBytes());
	}
}

/*
 * Runs guide loading on its own thread. The shared ProgramGuideRequest first loads cached items,
 * then sends one blocking EPG request per channel, and updates the programme images at the end.
 */
package unnamed;

import com.soldetix.MainMIDlet;

// Loads the cached guide data, then fetches the EPG of every channel in turn.
final class CacheLoaderThread extends Thread {

	private final ProgramGuideRequest guideRequest;

	CacheLoaderThread(ProgramGuideRequest guideRequest) {
		this.guideRequest = guideRequest;
	}

	public final void run() {
		ProgramGuideRequest.loadCachedItems(guideRequest);
		// With no channel list, only the channel already assigned to the request is fetched.
		if (ProgramGuideRequest.getChannels(guideRequest) != null) {
			for (int i = 0; i < ProgramGuideRequest.getChannels(guideRequest).size(); i++) {
				ProgramGuideRequest.assignChannel(guideRequest, (Channel) ProgramGuideRequest.getChannels(guideRequest).elementAt(i));
				fetchEpg(ProgramGuideRequest.getChannel(guideRequest));
			}
		}
		else {
			fetchEpg(ProgramGuideRequest.getChannel(guideRequest));
		}
		ProgramGuideRequest.updateImages(guideRequest);
	}

	private void fetchEpg(Channel channel) {
		guideRequest.sendGet((new StringBuffer()).append(Config.baseUrl).append("getChannelEPG?channelId=").append(channel.getChannelId()).append("&clientId=").append(MainMIDlet.user.getClientId()).toString());
		// Blocks for up to 60 seconds on the response before the channel is updated, so channels
		// are fetched strictly one after another.
		guideRequest.waitForCompletion(60000L);
		channel.setGuideLoading(false);
		ProgramGuideRequest.trimPlayedItems(channel);
		ProgramGuideRequest.refreshGuideScreen(guideRequest, channel);
		ProgramGuideRequest.getHost(guideRequest).refreshChannel(channel);
	}
}

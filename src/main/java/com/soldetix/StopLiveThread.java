/*
 * Stops the live module's video player on a separate thread. Any exception, including a missing
 * LIVE module, is swallowed, so the thread simply ends.
 */
package com.soldetix;

import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.VideoScreen;

final class StopLiveThread extends Thread {

	StopLiveThread(MainController mainController) {
	}

	public final void run() {
        VideoScreen videoScreen = null;
        try {
            videoScreen = ((ChannelListScreen) ChannelRegistry
                    .getInstance().findModule("LIVE")).getVideoScreen();

            videoScreen.stopPlayer();
        }
        catch (Exception e) {
        }
	}

}

package com.soldetix;

import unnamed.ChannelListScreen;
import unnamed.ChannelRegistry;
import unnamed.VideoScreen;

final class StopLiveThread extends Thread {

	StopLiveThread(MainController mainController) {
	}

	public final void run() {
        VideoScreen player = null;
        try {
            player = ((ChannelListScreen) ChannelRegistry
                    .getInstance().findModule("LIVE")).getChannelMenu();

            player.stopPlayer();
        }
        catch (Exception e) {
        }
	}

}

/*
 * Background channel switch for a VideoScreen, reaching its state through VideoScreen's static
 * accessors. It selects carousel cell 2, puts the control bar into switching mode, then polls
 * every 200 ms until no other transition runs and playback is not stopped. It then asks the
 * channel switcher to switch and waits on it. On failure it restores the previous channel and
 * number and may alert. On success it tunes, keeps the switching display for three seconds and
 * selects the number on the channel controller. The transition flag is cleared at the end either
 * way.
 */
package unnamed;

final class LoaderThread extends Thread {
    private final VideoScreen screen;

    LoaderThread(VideoScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        VideoScreen.getMenu(this.screen).resetSelection(2);
        this.screen.onMenuSelected(VideoScreen.getMenu(this.screen).getItem(2));
        VideoScreen.getControlBar(this.screen).setArrowsVisible(true);
        VideoScreen.getControlBar(this.screen).setFocused(true);
        VideoScreen.getControlBar(this.screen).setSelected(false);
        VideoScreen.getControlBar(this.screen).setSwitching(true);
        this.screen.repaint();

        while(VideoScreen.isTransitioning(this.screen)) {
            try {
                sleep(200L);
            } catch (InterruptedException e) {
            }
        }

        // Set only after the previous holder has released it; it stays set for the rest of this
        // run.
        VideoScreen.setTransitioning(this.screen, true);

        while(VideoScreen.isStopped(this.screen)) {
            try {
                sleep(200L);
            } catch (InterruptedException e) {
            }
        }

        VideoScreen.getChannelSwitcher(this.screen).switchChannel(VideoScreen.getSelectedChannelOf(this.screen));
        VideoScreen.getChannelSwitcher(this.screen).waitOn(this);
        if (VideoScreen.getChannelSwitcher(this.screen).isFailed()) {
            VideoScreen.getControlBar(this.screen).setSwitching(false);
            VideoScreen.storeSelectedChannel(this.screen, VideoScreen.getChannelOf(this.screen));
            VideoScreen.storeSelectedNumber(this.screen, VideoScreen.getChannelNumber(this.screen));
            this.screen.repaint();
            // No alert is shown while the screen is idle.
            if (!VideoScreen.isIdle(this.screen)) {
                VideoScreen.getScreenManager(this.screen).showAlert(VideoScreen.getChannelSwitcher(this.screen).getErrorMessage(), VideoScreen.getChannelController(this.screen).getVideoScreen());
            }
        } else {
            this.screen.tune(VideoScreen.getSelectedChannelOf(this.screen), VideoScreen.getSelectedNumberOf(this.screen));

            try {
                sleep(3000L);
            } catch (InterruptedException e) {
            }

            VideoScreen.getControlBar(this.screen).setSwitching(false);
            VideoScreen.clearMediaLocator(this.screen, null);
            this.screen.repaint();
            VideoScreen.getChannelController(this.screen).selectChannel(VideoScreen.getSelectedNumberOf(this.screen));
        }

        VideoScreen.setTransitioning(this.screen, false);
    }
}

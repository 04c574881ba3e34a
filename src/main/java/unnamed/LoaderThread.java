package unnamed;

final class LoaderThread extends Thread {
    private final VideoScreen screen;

    LoaderThread(VideoScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        VideoScreen.getMenu(this.screen).resetSelection(2);
        this.screen.onMenuSelected(VideoScreen.getMenu(this.screen).getItem(2).copy());
        VideoScreen.getControlBar(this.screen).setVisible(true);
        VideoScreen.getControlBar(this.screen).setTimeVisible(true);
        VideoScreen.getControlBar(this.screen).setStatusVisible(false);
        VideoScreen.getControlBar(this.screen).setLoading(true);
        this.screen.repaint();

        while(VideoScreen.isTransitioning(this.screen)) {
            try {
                sleep(200L);
            } catch (InterruptedException e) {
            }
        }

        VideoScreen.setTransitioning(this.screen, true);

        while(VideoScreen.isStopped(this.screen)) {
            try {
                sleep(200L);
            } catch (InterruptedException e) {
            }
        }

        VideoScreen.getOverlayState(this.screen).load(VideoScreen.peekSelectedChannel(this.screen));
        VideoScreen.getOverlayState(this.screen).track(this);
        if (VideoScreen.getOverlayState(this.screen).isReady()) {
            VideoScreen.getControlBar(this.screen).setLoading(false);
            VideoScreen.setSelectedChannelOf(this.screen, VideoScreen.getChannelOf(this.screen));
            VideoScreen.setSelectedNumberOf(this.screen, VideoScreen.getChannelNumber(this.screen));
            this.screen.repaint();
            if (!VideoScreen.isDrawing(this.screen)) {
                VideoScreen.getScreenManager(this.screen).show(VideoScreen.getOverlayState(this.screen).getUrl(), VideoScreen.getChannelController(this.screen).getCurrent());
            }
        } else {
            this.screen.tune(VideoScreen.peekSelectedChannel(this.screen), VideoScreen.getSelectedNumberOf(this.screen));

            try {
                sleep(3000L);
            } catch (InterruptedException e) {
            }

            VideoScreen.getControlBar(this.screen).setLoading(false);
            VideoScreen.clearMediaLocator(this.screen, (String)null);
            this.screen.repaint();
            VideoScreen.getChannelController(this.screen).setNumber(VideoScreen.getSelectedNumberOf(this.screen));
        }

        VideoScreen.setTransitioning(this.screen, false);
    }
}

/*
 * Switches the video screen into full screen on a background thread: it sets the full-screen flag,
 * repaints, and then applies display mode 80 through the player's control and lays the screen out
 * again. If that fails, it marks the screen as switching, polls every 200 ms until the transition
 * ends, and then stops playback and restarts it rotated.
 */
package unnamed;

import com.sonyericsson.media.control.DisplayModeControl;

final class DisplayModeOnThread extends Thread {
    private final VideoScreen owner;

    DisplayModeOnThread(VideoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        VideoScreen.setFullScreen(this.owner, true);
        owner.repaint();

        try {
            DisplayModeControl c = (DisplayModeControl) VideoScreen.getPlayer(this.owner).getControl("DisplayModeControl");
            c.setDisplayMode(80);
            VideoScreen.applyLayout(owner);
        } catch (Exception ex) {
            // display mode could not be set: wait for the transition, then stop and restart playback
            VideoScreen.markSwitchingMode(this.owner, true);
            owner.repaint();
            // Blocks this thread, not the UI thread, until the owner reports that the transition
            // is over.
            while (VideoScreen.isTransitioning(this.owner)) {
                try {
                    sleep(200L);
                } catch (InterruptedException e) {}
            }
            this.owner.stopPlayer();
            VideoScreen.startRotatedPlayback(this.owner);
        }
    }
}

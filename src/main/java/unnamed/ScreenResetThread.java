/*
 * Returns the video screen from full screen on a background thread. The video is hidden, the
 * full-screen flag is cleared and a redraw is requested, and then display mode 0 is applied and
 * the previous position restored. A failure while restoring is ignored, so the video is still made
 * visible.
 */
package unnamed;

import com.sonyericsson.media.control.DisplayModeControl;

final class ScreenResetThread extends Thread {
    private final VideoScreen owner;

    ScreenResetThread(VideoScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        VideoScreen.getVideoControl(this.owner).setVisible(false);
        VideoScreen.setFullScreen(this.owner, false);
        VideoScreen.markNeedsRedraw(this.owner, true);
        this.owner.repaint();

        DisplayModeControl c = (DisplayModeControl) VideoScreen.getPlayer(this.owner).getControl("DisplayModeControl");
        // switch the player back to display mode 0
        c.setDisplayMode(0);

        try {
            VideoScreen.restorePosition(owner);
        } catch (Exception ex) {
        }
        VideoScreen.getVideoControl(this.owner).setVisible(true);
    }
}

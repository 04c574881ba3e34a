/*
 * Once started, a Timer runs this task after one second and then every 15 seconds; each run sets
 * the backlight to level 100, asks the host to refresh EPG data for the screen's selected channel,
 * and repaints the screen.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.soldetix.MainController;

import java.util.Timer;
import java.util.TimerTask;

public final class BacklightRefresher extends TimerTask {
    
    private Timer timer;
    private MainController host;
    private VideoScreen screen;

    public BacklightRefresher(MainController host, VideoScreen screen) {
        this.host = host;
        this.screen = screen;
    }

    public final void run() {
        DeviceControl.setLights(0, 100);
        host.updateEpg(screen.getSelectedChannel());
        screen.repaint();
    }

    
    /**
     * A TimerTask can be scheduled only once, so calling start a second time on the same instance
     * throws, even after stop.
     */
    public final void start() {
        timer = new Timer();
        timer.schedule(this, 1000, 15 * 1000);
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}

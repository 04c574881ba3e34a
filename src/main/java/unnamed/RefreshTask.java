/*
 * A TimerTask that calls onTimer on the given PurchaseScreen each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask
extends TimerTask {
    private final PurchaseScreen screen;

    RefreshTask(PurchaseScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.onTimer();
    }
}

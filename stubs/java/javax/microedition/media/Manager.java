/*
 * Stand-in for the phone's video decoder: shadows MicroEmulator's Manager (whose createPlayer(String) gives
 * null) when placed ahead of it on the classpath. createPlayer(locator) gives a Player for rtsp: and http:
 * locators that goes through the MMAPI states and tells its listeners; its VideoControl and VolumeControl
 * keep what they are told and show no picture.
 */
package javax.microedition.media;

import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import com.sonyericsson.media.control.DisplayModeControl;

public final class Manager {
    /**
     * Gives a player for any rtsp: or http: locator without connecting to it, so unlike the real
     * Manager it never throws IOException and supports no other protocol.
     */
    public static Player createPlayer(String locator) throws java.io.IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (!locator.startsWith("rtsp://") && !locator.startsWith("http://")) {
            throw new MediaException("protocol not supported: " + locator);
        }
        return new StreamPlayer(locator);
    }

    static final class StreamPlayer implements Player, VideoControl, VolumeControl, DisplayModeControl {
        private final String locator;
        private final Vector listeners = new Vector();
        private int state = UNREALIZED;
        private long startedAt;
        private long mediaTime;
        private int level = 100;
        private boolean muted;
        private boolean visible;
        private boolean fullScreen;
        private int x, y, width = 176, height = 144;
        private int displayMode;

        StreamPlayer(String locator) {
            this.locator = locator;
        }

        public void realize() throws MediaException {
            check();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            prefetch();
            if (state != STARTED) {
                state = STARTED;
                startedAt = System.currentTimeMillis();
                tell(PlayerListener.STARTED, new Long(getMediaTime()));
            }
        }

        public void stop() throws MediaException {
            check();
            if (state == STARTED) {
                mediaTime = getMediaTime();
                state = PREFETCHED;
                tell(PlayerListener.STOPPED, new Long(mediaTime));
            }
        }

        /**
         * Does nothing on a closed player here, where MMAPI throws IllegalStateException.
         */
        public void deallocate() {
            if (state == STARTED) {
                try {
                    stop();
                } catch (MediaException e) {
                }
            }
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public void close() {
            if (state != CLOSED) {
                deallocate();
                state = CLOSED;
                tell(PlayerListener.CLOSED, null);
            }
        }

        /**
         * Ignores the requested time and gives the current one, where a real player seeks.
         */
        public long setMediaTime(long now) throws MediaException {
            check();
            return getMediaTime();
        }

        public long getMediaTime() {
            return state == STARTED ? mediaTime + (System.currentTimeMillis() - startedAt) * 1000 : mediaTime;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return locator.startsWith("rtsp://") ? "video/3gpp" : "video/mp4";
        }

        /**
         * The loop count is ignored; a real player plays that many times.
         */
        public void setLoopCount(int count) {
        }

        public void addPlayerListener(PlayerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        public Control[] getControls() {
            return new Control[] { this, this, this };
        }

        public Control getControl(String type) {
            check();
            // Matches by simple name alone, so a type in any package ending in one of these names
            // gets this object.
            String name = type.substring(type.lastIndexOf('.') + 1);
            return "VideoControl".equals(name) || "VolumeControl".equals(name) || "DisplayModeControl".equals(name)
                    ? this : null;
        }

        private void check() {
            if (state == CLOSED) {
                throw new IllegalStateException("player closed");
            }
        }

        private void tell(String event, Object data) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
            }
        }

        /* VideoControl: the picture's place and size, kept as told */
        public Object initDisplayMode(int mode, Object container) {
            // Always null here, whereas a real control gives a GUI item for USE_GUI_PRIMITIVE.
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int width, int height) throws MediaException {
            if (width < 1 || height < 1) {
                throw new IllegalArgumentException();
            }
            this.width = width;
            this.height = height;
        }

        public void setDisplayFullScreen(boolean fullScreen) throws MediaException {
            this.fullScreen = fullScreen;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public int getSourceWidth() {
            return 176;
        }

        public int getSourceHeight() {
            return 144;
        }

        /* VolumeControl */
        public void setMute(boolean mute) {
            if (muted != mute) {
                muted = mute;
                tell(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            int l = level < 0 ? 0 : level > 100 ? 100 : level;
            if (l != this.level) {
                this.level = l;
                tell(PlayerListener.VOLUME_CHANGED, this);
            }
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        /* Sony Ericsson DisplayModeControl */
        public void setDisplayMode(int mode) {
            displayMode = mode;
        }
    }
}

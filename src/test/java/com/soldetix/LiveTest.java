/*
 * Walks through the live list and the video screen with the default data. It covers the list's
 * content and logos, a screenshot check of the grid, playback with an authorised rtsp locator, and
 * the control bar's stop/play, volume, full-screen and channel cells. It also covers pause and
 * resume. The tests share one app, the live list and the video screen opened in test b, and each
 * relies on the cell or screen the previous one left selected, so name order matters. player() and
 * fire() read private fields by reflection.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Channel;
import unnamed.ChannelListScreen;
import unnamed.Commands;
import unnamed.ItemListView;
import unnamed.Theme;
import unnamed.VideoScreen;

/** Live list, video screen and pause/resume with the plain stand-in data: the live list, watch, stop/play, volume, full screen, switch, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveTest {
    static ChannelListScreen live;
    /**
     * Set by test b and used by every later test.
     */
    static VideoScreen video;

    @BeforeClass
    public static void openLive() throws Exception {
        Phone.start(null);
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);   // LIVE
        live = (ChannelListScreen) Phone.waitFor(ChannelListScreen.class);
    }

    /**
     * Reads a private field of the screen's player object, such as locator, level or displayMode.
     */
    static Object player(String field) throws Exception {
        return Phone.field(Phone.field(video, "player"), field);
    }

    /**
     * The command that firing runs on the given screen, read from its private commandMenu.
     */
    static Object fire(Object screen) throws Exception {
        return Phone.field(Phone.field(screen, "commandMenu"), "fireCommand");
    }

    @Test
    public void a_liveListShowsChannelsWithLogoProgrammeAndOverlay() throws Exception {
        final Vector v = live.getChannels();
        // Polls until every channel has a logo and a current programme index, and exactly four
        // channels are listed.
        Phone.until("logos and programmes", () -> {
            for (int i = 0; i < v.size(); i++) {
                Channel c = (Channel) v.elementAt(i);
                if (c.getLogo() == null || c.getCurrentIndex() < 0) return false;
            }
            return v.size() == 4;
        });
        String[] names = { "News 24", "Weather Now", "Sport One", "Movie Max" };
        for (int i = 0; i < 4; i++) {
            Channel c = (Channel) v.elementAt(i);
            assertEquals(names[i], c.getChannelName());
            // Each label pairs the channel name with text that contains no stream URL.
            assertTrue(c.getLabel(), c.getLabel().startsWith(names[i] + ": ") && c.getLabel().indexOf("rtsp") < 0);
            // The first two channels show the open overlay and the other two the locked one.
            assertSame(i < 2 ? Theme.getOverlayOpenImage() : Theme.getOverlayLockedImage(), c.getOverlayIcon());
            // Each logo is fetched exactly once.
            assertEquals(1, Phone.requests("getImage?imageId=" + c.getChannelId() + "&", "type=2"));
        }
        assertEquals(1, Phone.requests("getSubscriptionAlternatives"));
        // Start-up made one alternatives request and two price point requests.
        assertEquals(2, Phone.requests("getPricePoints"));
        assertSame(Commands.watchCommand, fire(live));
        Phone.key(-4);
        Phone.key(-4);   // Sport One, locked
        assertSame(Commands.subscribeCommand, fire(live));
        // Two presses return the selection to News 24 for test b's Watch.
        Phone.key(-3);
        Phone.key(-3);
    }

    @Test
    public void aa_liveListShowsTheGridBelowTheChannelPreview() throws Exception {
        int[] logo = new int[1];
        ((Channel) live.getChannels().elementAt(1)).getLogo().getRGB(logo, 0, 1, 1, 1, 1, 1);
        Phone.until("the grid's logos below the preview", () -> {   // a shot taken while the screen paints itself is blank
            javax.microedition.lcdui.Image shot = Phone.shot(live);
            int top = live.getHeader().measureHeight(shot.getGraphics())
                    + ((unnamed.Drawable) Phone.field(live, "subHeader")).measureHeight(shot.getGraphics());
            // More than 100 pixels of that colour below the header and sub-header show that the
            // grid is drawn there.
            return Phone.pixels(shot, live.getWidth(), top, live.getHeight(), logo[0]) > 100;   // not painted over
        });
    }

    @Test
    public void b_watchPlaysTheAuthorisedStreamAndStopsAndPlays() throws Exception {
        Phone.key(-5);   // Watch
        video = (VideoScreen) Phone.waitFor(VideoScreen.class);
        Phone.until("playing", () -> video.isPlaying());
        // There is exactly one auth request, with the stream URL percent-encoded byte by byte in
        // lowercase hex, so ':' becomes %3a and '.' becomes %2e.
        assertEquals(1, Phone.requests("getAuthLink?clientId=", "url=rtsp%3a%2f%2f127%2e0%2e0%2e1%2flive%2fnews24%2esdp&authenticate=true"));
        // The player opens the rtsp URL with a token query appended.
        assertTrue(((String) player("locator")).startsWith("rtsp://127.0.0.1/live/news24.sdp?token="));
        assertEquals(Boolean.TRUE, player("visible"));
        assertTrue(((Integer) player("width")).intValue() > 100);   // placed below the title bar
        assertNotNull(Phone.field(video, "statusTimer"));   // BacklightRefresher
        Phone.key(-4);
        Phone.key(-4);   // the Stop cell
        Phone.key(-5);
        // Stopping clears the status timer as well as playback.
        Phone.until("stopped", () -> !video.isPlaying() && Phone.field(video, "statusTimer") == null);
        Phone.key(-5);   // Play
        Phone.until("playing again", () -> video.isPlaying());
        // Play asks for a fresh auth link, making two in all.
        assertEquals(2, Phone.requests("getAuthLink"));
    }

    @Test
    public void c_volumeCellStepsTheLevelAndMutes() throws Exception {
        for (int i = 0; i < 4; i++) Phone.key(-3);   // the volume cell
        assertTrue(((Boolean) Phone.field(Phone.field(video, "controlBar"), "selected")).booleanValue());   // meter
        Phone.key(-1);
        // The screen and the player agree at level 80; the two steps that follow reach 40, that is
        // 80 − 2 × 20.
        assertEquals(80, video.getVolume());
        assertEquals(80, player("level"));
        Phone.key(-2);
        Phone.key(-2);
        assertEquals(40, player("level"));
        // Firing mutes, the centre command becomes Unmute, and firing again unmutes.
        Phone.key(-5);
        assertEquals(Boolean.TRUE, player("muted"));
        assertSame(Commands.unmuteCommand, fire(video));
        Phone.key(-5);
        assertEquals(Boolean.FALSE, player("muted"));
    }

    @Test
    public void d_fullScreenCellRunsTheRotatedDisplayMode() throws Exception {
        Phone.key(-4);   // the full-screen cell; the server's rotation flag is on
        Phone.key(-5);
        Phone.until("display mode 80", () -> Integer.valueOf(80).equals(player("displayMode")));
        assertEquals(Boolean.TRUE, Phone.field(video, "fullScreen"));
        Phone.key(-5);
        Phone.until("display mode 0", () -> Integer.valueOf(0).equals(player("displayMode")));
        assertEquals(Boolean.FALSE, Phone.field(video, "fullScreen"));
        assertEquals(12, player("y"));
    }

    @Test
    public void e_channelCellPreviewsOpenChannelsAndFireSwitches() throws Exception {
        Phone.key(-4);   // the channel cell
        Phone.key(-2);
        assertEquals("Weather Now", video.getSelectedChannel().getChannelName());
        Phone.key(-2);   // past the locked channels, back to the first
        assertEquals("News 24", video.getSelectedChannel().getChannelName());
        Phone.key(-1);
        // Firing in the channel cell switches playback to the previewed channel through one
        // streamingControl POST, and the live list's selection moves to index 1.
        Phone.key(-5);
        // The switch only counts as done once transitioning is back to false.
        Phone.until("switched", () -> Phone.requests("POST /mtvs/streamingControl") == 1
                && video.getChannel().getChannelName().equals("Weather Now")
                && Phone.field(video, "transitioning").equals(Boolean.FALSE));
        assertEquals(1, ((ItemListView) Phone.field(live, "channelList")).getSelectedIndex());   // the list follows
        Phone.key(-7);   // back to the list, pick News 24 and Watch
        Phone.waitFor(ChannelListScreen.class);
        Phone.key(-3);
        // Watch on News 24 from the list switches the same video screen back with a second POST.
        Phone.key(-5);
        Phone.waitFor(VideoScreen.class);
        Phone.until("switched back", () -> Phone.requests("POST /mtvs/streamingControl") == 2
                && video.getChannel().getChannelName().equals("News 24") && video.isPlaying());
    }

    @Test
    public void f_pauseStopsAndResumeRestarts() throws Exception {
        int auth = Phone.requests("getAuthLink");
        // pauseApp and startApp are called through MicroEmulator's MIDlet access, as the platform
        // calls them.
        org.microemu.MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        assertFalse(video.isPlaying());
        org.microemu.MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        Phone.until("playing after resume", () -> video.isPlaying());
        // Resuming requests exactly one new auth link.
        assertEquals(auth + 1, Phone.requests("getAuthLink"));
    }

    @Test
    public void g_streamThatEndedOnItsOwnIsClosedWhenPlayedAgain() throws Exception {
        javax.microedition.media.Player ended = (javax.microedition.media.Player) Phone.field(video, "player");
        ended.stop();   // the stream ends: the decoder tells its listener
        Phone.until("stopped", () -> !video.isPlaying());
        // Presses move across the cells, five at most, until the centre command is Play.
        for (int i = 0; i < 5 && fire(video) != Commands.playVideoCommand; i++) Phone.key(-4);
        Phone.key(-5);   // Play
        Phone.until("playing again", () -> video.isPlaying());
        // The old player, stopped on its own, is closed when playback starts again.
        assertEquals(javax.microedition.media.Player.CLOSED, ended.getState());
    }
}

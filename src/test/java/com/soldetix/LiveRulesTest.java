/*
 * Runs the live list against a temporary copy of the data directory so the catalog can be
 * rewritten during the run. openLive() edits the catalog text before start, and test c uses
 * write() to take News 24 out of the free package and put it back, relying on the new text being
 * served without a restart. The tests run in name order and depend on the selection each one
 * leaves. shownText() reads the words of the InfoScreen's text panel for the error cases.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.Server;
import unnamed.Channel;
import unnamed.ChannelListScreen;
import unnamed.ChannelLoader;
import unnamed.InfoScreen;
import unnamed.Messages;
import unnamed.VideoScreen;

/**
 * The live list's order, logo cache and the watch errors, with a copy of the data: the free package holds
 * channels 1, 4 and a channel 5 whose stream is not rtsp; the server's full-screen rotation flag is off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveRulesTest {
    /**
     * catalog and data hold the copied file and its edited text, so a test can restore the file
     * after changing it.
     */
    static File catalog;
    static String data;
    static ChannelListScreen live;

    @BeforeClass
    public static void openLive() throws Exception {
        File dir = Files.createTempDirectory("live").toFile();
        // Every file is copied, so all writes go to the temporary directory and not to stubs/data;
        // REPLACE_EXISTING covers names already present.
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catalog = new File(dir, "catalog.txt");
        // The replacements make the free package list channels 1, 4 and 5. They also append
        // channel 5 with an mms URL that contains a non-ASCII letter, which test d uses.
        data = new String(Files.readAllBytes(catalog.toPath()), "UTF-8")
                .replace("|1,2|News", "|1,4,5|News").replace("|3,4|Live", "|3,2|Live")
                + "channel|5|5|Radio Mms|1||1|mms://127.0.0.1/radió\n";
        write(data);
        Server s = new Server(0, dir.getPath());
        // The rotation flag is turned off here, which test e depends on.
        s.set("fullScreen.rotation", "false");
        Phone.start(s);
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);
        live = (ChannelListScreen) Phone.waitFor(ChannelListScreen.class);
        // Waits until at least one guide request has been made, the point this test takes as the
        // logos being stored.
        Phone.until("logos stored", () -> Phone.requests("getChannelEPG") > 0);
    }

    static void write(String text) throws Exception {
        Files.write(catalog.toPath(), text.getBytes("UTF-8"));
    }

    static String shownText() throws Exception {
        StringBuffer b = new StringBuffer();
        // waitFor first makes the error screen current; its private textPanel and that panel's
        // rows are then read by reflection.
        String[][] rows = (String[][]) Phone.field(Phone.field(Phone.waitFor(InfoScreen.class), "textPanel"), "rows");
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) b.append(b.length() > 0 ? " " : "").append(rows[i][j]);
        }
        return b.toString();
    }

    @Test
    public void a_ownPackagesComeFirstThenSequenceId() throws Exception {
        // The three channels of the free package lead the list, followed by Weather Now and Sport
        // One.
        String[] names = { "News 24", "Movie Max", "Radio Mms", "Weather Now", "Sport One" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Channel) live.getChannels().elementAt(i)).getChannelName());
        }
    }

    @Test
    public void b_logoIsReusedWhileItsModtimeIsUnchanged() throws Exception {
        Vector channels = live.getChannels();
        ((Channel) channels.elementAt(1)).setLastUpdate(2);   // Movie Max: the server's modtime rose
        // A fresh ChannelLoader repeats the loading over the same channels. The five logos fetched
        // once each at start, plus Movie Max's refetch after its lastUpdate change, give 6
        // requests in all, 2 of them for image 4.
        new ChannelLoader((MainController) Phone.field(live, "displayManager")).startLoading(channels);
        Phone.until("EPG asked again", () -> Phone.requests("getChannelEPG?channelId=5") == 2);
        assertEquals(6, Phone.requests("type=2"));
        assertEquals(2, Phone.requests("getImage?imageId=4&", "type=2"));
        for (int i = 0; i < channels.size(); i++) {
            assertNotNull(((Channel) channels.elementAt(i)).getLogo());
        }
    }

    @Test
    public void c_authLinkKoShowsItsErrorDescription() throws Exception {
        // With News 24 no longer in the free package, the error description from the auth link
        // answer is shown over the video screen.
        write(data.replace("|1,4,5|News", "|4,5|News"));   // News 24 is no longer in the free package
        Phone.key(-5);
        Phone.waitFor(VideoScreen.class);
        assertEquals("You have not subscribed to this channel.", shownText());
        // The original catalog is restored before OK, so later tests see News 24 held again.
        write(data);
        Phone.key(-5);   // OK
        Phone.waitFor(VideoScreen.class);
        Phone.key(-7);   // back to the list
        Phone.waitFor(ChannelListScreen.class);
    }

    @Test
    public void d_playerThatFailsShowsErrorPlayback() throws Exception {
        Phone.key(-4);
        Phone.key(-4);   // Radio Mms
        Phone.key(-5);
        // The mms stream makes the player fail, and the generic playback message is shown.
        assertEquals(Messages.getMessage("error.playback"), shownText());
        assertEquals(1, Phone.requests("url=mms%3a%2f%2f127%2e0%2e0%2e1%2fradi%c3%b3&"));   // UTF-8, byte by byte
        Phone.key(-5);
        Phone.waitFor(ChannelListScreen.class);
    }

    @Test
    public void e_fullScreenWithoutRotationUsesVideoControl() throws Exception {
        Phone.key(-3);   // Movie Max
        Phone.key(-5);
        final VideoScreen video = (VideoScreen) Phone.waitFor(VideoScreen.class);
        Phone.until("playing", () -> video.isPlaying());
        Object player = Phone.field(video, "player");
        Phone.key(-3);   // the full-screen cell
        Phone.key(-5);
        // With rotation off, full screen sets the player's own fullScreen field, and after leaving
        // it displayMode stays at 0.
        assertEquals(Boolean.TRUE, Phone.field(player, "fullScreen"));
        Phone.key(-7);   // the soft keys leave it
        assertEquals(Boolean.FALSE, Phone.field(player, "fullScreen"));
        assertEquals(Integer.valueOf(0), Phone.field(player, "displayMode"));
    }
}

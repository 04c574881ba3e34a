/*
 * Runs one MIDlet through five tests in name order: the first start with a long help text, Help
 * and About from the menu, the guide opened before the live list, Exit from the menu, and a
 * restart. Each test starts on the screen the one before it left. The restart keeps the same
 * in-memory record stores, so the last test sees what the first start saved and expects no
 * downloads beyond rdmlClient.
 */
package com.soldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AbstractItem;
import unnamed.ChannelListScreen;
import unnamed.EpgScreen;
import unnamed.InfoScreen;
import unnamed.ItemListView;
import unnamed.SplashCanvas;

/** First start, main menu, help/about, exit from the menu; one MIDlet run, in order */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    @Test
    public void a_firstStartFetchesSplashBrandingLanguageAndHelpThenShowsTheMainMenu() throws Exception {
        // Builds a help text of 31 rows joined by "||", taller than one screen, so scrolling in b
        // has rows to show.
        StringBuilder help = new StringBuilder("Pick a channel with the arrows.");
        for (int i = 1; i <= 30; i++) help.append("||Line ").append(i);
        Phone.startWith("help.EPG", help.toString());
        assertNotNull(Phone.waitFor(SplashCanvas.class));
        MainMenu menu = (MainMenu) Phone.waitFor(MainMenu.class);
        String all = Phone.server.requests.toString();
        // Each start-up download must appear in the server's request log; frames 1 and 6 stand for
        // the loading bar.
        for (String r : new String[] {"rdmlClient", "imageId=splash&", "imageId=loadbar_1&", "imageId=loadbar_6&",
                "getBrandingXml", "getLanguageFile", "getHelpFile"}) {
            assertTrue(r + " in " + all, all.contains(r));
        }
        Vector items = ((ItemListView) menu.getContent()).getItems();
        assertEquals(2, items.size());
        String titles = ((AbstractItem) items.elementAt(0)).getLabel() + ((AbstractItem) items.elementAt(1)).getLabel();
        // The two modules may come in either order.
        assertTrue(titles, titles.equals("LIVEEPG") || titles.equals("EPGLIVE"));
    }

    @Test
    public void b_helpAndAboutFromTheMenuThenBack() throws Exception {
        MainMenu menu = (MainMenu) Phone.current();
        // Options lists Exit, Help, About; one move down picks Help.
        Phone.key(-6);  // Options: Exit, Help, About
        Phone.key(-2);
        Phone.key(-5);
        InfoScreen help = (InfoScreen) Phone.waitFor(InfoScreen.class);
        assertTrue(Phone.text(help).startsWith("Pick a channel"));
        // Five moves down, then the screen is painted into an image until some pixel of the
        // theme's programme-info colour lies in the strip 4 to 30 px above the command bar,
        // leaving out the rightmost 20 px.
        for (int i = 0; i < 5; i++) Phone.key(-2);   // scrolled down: the rows below the first screen fill its bottom
        Phone.until("text at the bottom", () -> {
            javax.microedition.lcdui.Image shot = Phone.shot(help);
            int bottom = help.getHeight() - help.getCommandMenu().measureHeight(shot.getGraphics());
            return Phone.pixels(shot, help.getWidth() - 20, bottom - 30, bottom - 4, unnamed.Theme.colorProgramInfoFont) > 0;
        });
        Phone.key(-7);
        assertEquals(menu, Phone.waitFor(MainMenu.class));
        Phone.key(-6);
        // Two moves down pick About.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertTrue(Phone.text(Phone.waitFor(InfoScreen.class)).contains("Version 1.0.0"));
        Phone.key(-7);
        assertEquals(menu, Phone.waitFor(MainMenu.class));
    }

    @Test
    public void c_epgBeforeLiveLoadsTheLiveListThenShowsTheGuideOfItsFirstChannelWhoseBackReturnsToTheMenu() throws Exception {
        // The guide is opened before the live list ever was, so it must load that list and show
        // its first channel.
        select("EPG");
        EpgScreen guide = (EpgScreen) Phone.waitFor(EpgScreen.class);
        assertEquals("News 24", guide.getChannel().getChannelName());
        Phone.until("the guide's programmes", () -> guide.getContent() instanceof ItemListView
                && ((ItemListView) guide.getContent()).getItems().size() > 0);
        // The guide's first row is a programme that has already started.
        assertTrue(unnamed.TimeUtil.hasStarted((unnamed.Program) ((ItemListView) guide.getContent()).getItems().elementAt(0)));
        Phone.key(-7);
        Phone.waitFor(MainMenu.class);
        // The second time, the guide follows the live list's current channel.
        select("EPG");
        ChannelListScreen live = (ChannelListScreen) unnamed.ChannelRegistry.getInstance().findModule("LIVE");
        assertEquals(live.getCurrentChannel(), ((EpgScreen) Phone.waitFor(EpgScreen.class)).getChannel());
        Phone.key(-7);
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void d_exitFromTheMenuEndsTheMidlet() throws Exception {
        Phone.key(-6);
        Phone.key(-5);  // Exit is the first entry
        assertTrue(Phone.ended());
    }

    @Test
    public void e_nextStartWithUnchangedModtimesDownloadsNothing() throws Exception {
        // Cleared so that the log holds only the requests of this start.
        Phone.server.requests.clear();
        Phone.restart();
        Phone.waitFor(MainMenu.class);
        String all = Phone.server.requests.toString();
        // rdmlClient must be the first request, and none of the listed downloads may follow it.
        assertTrue(all, all.startsWith("[GET /mtvs/rdmlClient?"));
        for (String r : new String[] {"imageId=splash&", "imageId=loadbar_", "type=4", "getBrandingXml", "getLanguageFile", "getHelpFile"}) {
            assertTrue(r + " in " + all, !all.contains(r));
        }
    }

    /** moves the menu's selection to the module of that title and presses Select */
    static void select(String title) throws Exception {
        // The loop has no limit, so the title must be one of the menu's modules.
        ItemListView list = (ItemListView) ((MainMenu) Phone.current()).getContent();
        while (!((AbstractItem) list.getSelectedItem()).getLabel().equals(title)) {
            Phone.key(-2);
        }
        Phone.key(-5);
    }
}

/*
 * Exercises the programme guide (EpgScreen) opened from the live list and from the video screen.
 * It covers today's programme list, a programme's and a channel's info text, alarms written to the
 * PIM event list, and the empty and loading states. The tests run in name order on one app started
 * in start(), and some continue on the screen the previous test left, so b and e expect a guide to
 * be current. The helpers read private fields by reflection, and events() queries the calendar
 * with a template event built from a programme's times.
 */
package com.soldetix;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.*;

/** "On today", programme info and reminders, from the live list (and the video screen). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideTest {
    /**
     * The live list captured at start; later tests compare screens against it by identity.
     */
    static ChannelListScreen live;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start(null);
        Phone.waitFor(com.soldetix.MainMenu.class);
        Phone.key(-5);
        live = (ChannelListScreen) Phone.waitFor(ChannelListScreen.class);
        // Waits up to 200 × 50 ms = 10 s until the current channel has programmes and its guide is
        // not loading, because the first test counts those programmes.
        for (int i = 0; i < 200 && (live.getCurrentChannel() == null || live.getCurrentChannel().getProgrammes().size() == 0
                || live.getCurrentChannel().isGuideLoading()); i++) {
            Thread.sleep(50);
        }
    }

    /** opens the guide from the live list's (or the video screen's) Options; an alarm notice it brings is closed with OK */
    static EpgScreen guide(Command c) throws Exception {
        Phone.option(c);
        // Allows up to 40 × 50 ms = 2 s for an alarm notice to appear; if none appears, the guide
        // is expected to be current directly.
        for (int i = 0; i < 40 && !(Phone.current() instanceof InfoScreen); i++) {
            Thread.sleep(50);
        }
        if (Phone.current() instanceof InfoScreen) {
            Phone.key(-5);
        }
        return (EpgScreen) Phone.waitFor(EpgScreen.class);
    }

    static Program selected(EpgScreen s) {
        // Callers compare the result by identity with programmes taken from the channel's list.
        return (Program) s.getSelectedProgram();
    }

    /** the text a TextPanel shows, its words joined by blanks */
    static String text(Object panel) throws Exception {
        StringBuffer b = new StringBuffer();
        // rows is a private String[][] of words per line. Joining every word with single blanks
        // removes the wrapping, so the result can be compared with a subtitle regardless of where
        // the panel broke its lines.
        String[][] rows = (String[][]) Phone.field(panel, "rows");
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < rows[i].length; j++) {
                b.append(b.length() > 0 ? " " : "").append(rows[i][j]);
            }
        }
        return b.toString();
    }

    static Vector options() {
        // The current screen's Options commands; the tests check membership by Command identity.
        return ((BaseCanvas) Phone.current()).getCommandMenu().getCommands();
    }

    static Command centre() throws Exception {
        // fireCommand is private in SoftKeyMenu, so it is read by reflection; it is the command
        // the -5 key then fires in these tests.
        java.lang.reflect.Field f = SoftKeyMenu.class.getDeclaredField("fireCommand");
        f.setAccessible(true);
        return (Command) f.get(((BaseCanvas) Phone.current()).getCommandMenu());
    }

    /** how many calendar events match summary (as a part), start, end and alarm 0; write: then adds such an event */
    static int events(String summary, Program p, boolean write) throws Exception {
        EventList l = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
        Event e = l.createEvent();
        e.addString(Event.SUMMARY, 0, summary);
        e.addInt(Event.ALARM, 0, 0);
        e.addDate(Event.START, 0, at(p.getStartHour(), p.getStartMinute(), 0));
        // A programme that ends at an earlier hour than it starts crosses midnight, so its end
        // goes on the next day. For example, 23:30 to 00:15 has end hour 0, which is less than 23,
        // so one day is added.
        e.addDate(Event.END, 0, at(p.getEndHour(), p.getEndMinute(), p.getEndHour() < p.getStartHour() ? 1 : 0));
        int n = 0;
        // The loop advances with nextElement in its update part and only counts the matches.
        for (java.util.Enumeration en = l.items(e); en.hasMoreElements(); en.nextElement()) {
            n++;
        }
        // The count is taken before the commit, so with write set the returned number excludes the
        // event just added.
        if (write) {
            e.commit();   // writes it, as another channel's guide would have
        }
        l.close();
        return n;
    }

    /**
     * Returns today's date at h:m:00.000 in the default time zone, plus whole days of 86,400,000
     * ms; days = 1 gives tomorrow at that time.
     */
    static long at(int h, int m, int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, h);
        c.set(java.util.Calendar.MINUTE, m);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime().getTime() + days * 86400000L;
    }

    @Test
    public void a_onTodayShowsTheChannelsProgrammesFromTheCurrentOne() throws Exception {
        Channel ch = live.getCurrentChannel();
        EpgScreen s = guide(Commands.onTodayCommand);
        assertSame(ch, s.getChannel());
        Vector p = ch.getProgrammes();
        // the server sends 2 ended programmes, the current one and 6 upcoming: the ended ones are trimmed
        assertEquals(7, p.size());
        // The guide's list shows the channel's own Vector, so trimming in the channel appears in
        // the guide.
        assertSame(p, ((ItemListView) s.getContent()).getItems());
        Program now = (Program) p.elementAt(0);
        assertSame(now, ch.getCurrentProgramme());
        // Running is tested as progress within [0, 10000); every other programme in the loop must
        // fall outside that range.
        assertTrue(now.getProgressPercent() >= 0 && now.getProgressPercent() < 10000);
        for (int i = 1; i < p.size(); i++) {
            Program q = (Program) p.elementAt(i);
            assertTrue(q.getLabel(), q.getProgressPercent() < 0 || q.getProgressPercent() >= 10000);   // not running
            // Each programme starts where the previous one ends, so the list has no gaps.
            assertEquals(q.getStartTime(), ((Program) p.elementAt(i - 1)).getEndTime());
            // Labels start with a two-digit hour, a colon, two-digit minutes and a blank.
            assertTrue(q.getLabel().matches("\\d\\d:\\d\\d \\S.*"));
        }
        // the running programme gets no alarm, the next one does
        assertSame(now, selected(s));
        assertFalse(options().contains(Commands.setAlarmOptionCommand));
        // This press selects the next programme, which offers Set alarm.
        Phone.key(-2);
        assertTrue(options().contains(Commands.setAlarmOptionCommand));
        Phone.key(-1);
    }

    @Test
    public void b_infoShowsTheProgrammeAndBackReturnsToTheList() throws Exception {
        // Continues on the guide left by test a, with no new navigation.
        EpgScreen s = (EpgScreen) Phone.current();
        Phone.key(-2);
        Program p = selected(s);
        // On a list entry the centre command is Info. Firing it swaps the content of the same
        // EpgScreen to a TextPanel instead of opening a new screen.
        assertSame(Commands.infoCommand, centre());
        Phone.key(-5);
        assertTrue(s.getContent() instanceof TextPanel);
        assertEquals(p.getSubtitle(), text(s.getContent()));
        assertTrue(p.getSubtitle().length() > 0);
        // Inside the info of this upcoming programme, the centre command becomes Set alarm.
        assertSame(Commands.setAlarmCommand, centre());
        Phone.key(-7);
        assertTrue(s.getContent() instanceof ItemListView);
        // Back restores the list with the same programme still selected.
        assertSame(p, selected(s));
        // Info from the Options does the same
        Phone.option(Commands.showInfoCommand);
        assertEquals(p.getSubtitle(), text(s.getContent()));
        Phone.key(-7);
        // These keys close the info and then the guide, landing on the same live list instance.
        Phone.key(-1);
        Phone.key(-7);
        assertSame(live, Phone.waitFor(ChannelListScreen.class));
    }

    @Test
    public void c_channelInfoShowsTheCurrentProgrammeWithWatchOrSubscribe() throws Exception {
        Channel ch = live.getCurrentChannel();
        // Info from the live list's Options shows the channel's running programme in an EpgScreen.
        Phone.option(Commands.showInfoCommand);
        EpgScreen s = (EpgScreen) Phone.waitFor(EpgScreen.class);
        assertEquals(ch.getCurrentProgramme().getSubtitle(), text(s.getContent()));
        // The centre and Options commands depend on entitlement: Watch for a held channel and
        // Subscribe otherwise, with no Set alarm for the running programme.
        boolean entitled = MainMIDlet.user.containsId(ch.getChannelId());
        assertSame(entitled ? Commands.watchCommand : Commands.subscribeCommand, centre());
        assertTrue(options().contains(entitled ? Commands.optionsWatchCommand : Commands.subscribeOptionCommand));
        assertFalse(options().contains(Commands.setAlarmOptionCommand));
        Phone.key(-7);
        assertSame(live, Phone.waitFor(ChannelListScreen.class));
    }

    @Test
    public void d_setAlarmWritesTheEventAndRemoveAlarmDeletesOnlyIt() throws Exception {
        EpgScreen s = guide(Commands.onTodayCommand);
        Phone.key(-2);
        Program p = selected(s);
        // The calendar summary is the channel name, a colon and the programme label, and that is
        // the form the counts below match.
        String mine = "News 24: " + p.getLabel();
        // An event for the same slot under another channel name lets the test prove that removal
        // touches only this channel's event.
        events("Weather Now: " + p.getLabel(), p, true);   // the same slot set on another channel
        Phone.option(Commands.setAlarmOptionCommand);
        assertTrue(p.hasAlarm());
        assertNotNull(p.getIcon());
        // Exactly one event matches: the one the alarm wrote, since the other channel's summary
        // differs.
        assertEquals(1, events(mine, p, false));
        assertTrue(options().contains(Commands.removeAlarmOptionCommand));
        assertFalse(options().contains(Commands.setAlarmOptionCommand));
        Phone.option(Commands.removeAlarmOptionCommand);
        assertFalse(p.hasAlarm());
        assertNull(p.getIcon());
        assertEquals(0, events(mine, p, false));
        // The other channel's event survives the removal.
        assertEquals(1, events("Weather Now: " + p.getLabel(), p, false));
        assertTrue(options().contains(Commands.setAlarmOptionCommand));
        // and from the programme's info: centre Set alarm, then Remove alarm
        Phone.key(-5);
        // The first press opens the info and the second fires its centre Set alarm, writing the
        // event again.
        Phone.key(-5);
        assertEquals(1, events(mine, p, false));
        assertSame(Commands.removeAlarmCommand, centre());
        Phone.key(-5);
        // Firing Remove alarm deletes the event, and the centre command reverts to Set alarm.
        assertEquals(0, events(mine, p, false));
        assertSame(Commands.setAlarmCommand, centre());
        // Back leaves the info, so test e starts on the guide's list.
        Phone.key(-7);
    }

    @Test
    public void e_openingTheGuideMarksTheProgrammesThatHaveAnEvent() throws Exception {
        EpgScreen s = (EpgScreen) Phone.current();
        Program other = (Program) s.getChannel().getProgrammes().elementAt(1);   // only "Weather Now: ..." has its slot
        Phone.key(-2);
        Phone.key(-2);
        Program p = selected(s);
        // Setting the alarm writes the event; with the flag then cleared in memory, only the
        // calendar still records it.
        Phone.option(Commands.setAlarmOptionCommand);
        p.setHasAlarm(false);   // as programmes fetched anew are
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
        // Reopening the guide must rebuild p's mark from its event and leave other unmarked,
        // because the Weather Now summary does not match News 24.
        guide(Commands.onTodayCommand);
        assertTrue(p.hasAlarm());
        assertFalse(other.hasAlarm());
        Phone.key(-7);
        Phone.waitFor(ChannelListScreen.class);
    }

    @Test
    public void f_aChannelWithoutGuideSaysSoUntilTheRefreshBringsIt() throws Exception {
        Channel ch = live.getCurrentChannel();
        // Emptying the programmes and recomputing the current index gives a channel with no guide
        // data.
        ch.getProgrammes().removeAllElements();
        ch.updateCurrentIndex(false);
        EpgScreen s = guide(Commands.onTodayCommand);
        assertTrue(s.getContent() instanceof TextPanel);
        assertEquals("No guide for this channel.", text(s.getContent()));
        // With no programme there is no Info option.
        assertFalse(options().contains(Commands.showInfoCommand));
        // the background refresh (MainController.run, BacklightRefresher) asks again when nothing is current or upcoming
        java.lang.reflect.Field f = MainMIDlet.class.getDeclaredField("controller");
        // controller is private in MainMIDlet, so it is reached by reflection.
        f.setAccessible(true);
        ((MainController) f.get(Phone.midlet())).updateEpg(ch);
        // updateEpg marks the channel as loading at once; the loop then waits up to 10 s for the
        // fetch to finish.
        assertTrue(ch.isGuideLoading());
        for (int i = 0; i < 200 && ch.isGuideLoading(); i++) {
            Thread.sleep(50);
        }
        assertEquals(7, ch.getProgrammes().size());
        // The open guide s switches to the list without being reopened.
        assertTrue(s.getContent() instanceof ItemListView);
        // while a guide loads, it says so
        ch.setGuideLoading(true);
        Phone.key(-7);
        guide(Commands.onTodayCommand);
        // The assertion reads s from the first guide() call, so it relies on reopening reusing
        // that EpgScreen.
        assertEquals("Loading the guide…", text(s.getContent()));
        ch.setGuideLoading(false);
        Phone.key(-7);
    }

    @Test
    public void g_watchFromTheInfoThenTheVideoScreensOnTodayAndInfo() throws Exception {
        Channel ch = live.getCurrentChannel();
        guide(Commands.showInfoCommand);   // the programme info's Watch leads to the video
        assertSame(Commands.watchCommand, centre());
        Phone.key(-5);
        VideoScreen v = (VideoScreen) Phone.waitFor(VideoScreen.class);
        // The video screen's Options open On today for the channel being watched.
        EpgScreen s = guide(Commands.onTodayCommand);
        assertSame(ch, s.getChannel());
        assertTrue(s.getContent() instanceof ItemListView);
        Phone.key(-7);
        // Back returns to the same video screen instance.
        assertSame(v, Phone.waitFor(VideoScreen.class));
        guide(Commands.showInfoCommand);
        assertEquals(ch.getCurrentProgramme().getSubtitle(), text(s.getContent()));
        // Channel info opened from the video screen offers Watch for the channel being watched.
        assertSame(Commands.watchCommand, centre());
        Phone.key(-7);
        assertSame(v, Phone.waitFor(VideoScreen.class));
    }
}

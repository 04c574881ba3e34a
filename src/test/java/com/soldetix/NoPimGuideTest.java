/*
 * Checks, in one MIDlet run with the calendar property cleared, that the guide opened from the
 * live list never offers setting or removing an alarm, neither on a programme row nor on a
 * programme's detail.
 */
package com.soldetix;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.*;

/** Reminders without a calendar (microedition.pim.version unset): the guide offers no alarm commands. */
public class NoPimGuideTest {
    @Test
    public void theGuideOffersNoAlarmsWithoutACalendar() throws Exception {
        // The property must be gone before Phone.start, because the MIDlet reads it while
        // starting.
        System.clearProperty("microedition.pim.version");
        Phone.start(null);
        Phone.waitFor(MainMenu.class);
        Phone.key(-5);
        ChannelListScreen live = (ChannelListScreen) Phone.waitFor(ChannelListScreen.class);
        // Waits up to 200 × 50 ms = 10 s for the current channel to hold at least seven
        // programmes, so the guide has rows to move through.
        for (int i = 0; i < 200 && (live.getCurrentChannel() == null || live.getCurrentChannel().getProgrammes().size() < 7); i++) {
            Thread.sleep(50);
        }
        Phone.option(Commands.onTodayCommand);
        EpgScreen s = (EpgScreen) Phone.waitFor(EpgScreen.class);
        // Three moves down check three different programme rows, not just the first.
        for (int i = 0; i < 3; i++) {
            Phone.key(-2);
            assertFalse(GuideTest.options().contains(Commands.setAlarmOptionCommand));
            assertFalse(GuideTest.options().contains(Commands.removeAlarmOptionCommand));
        }
        Phone.key(-5);
        assertTrue(s.getContent() instanceof TextPanel);
        assertFalse(GuideTest.options().contains(Commands.setAlarmOptionCommand));
        assertNull(GuideTest.centre());
    }
}

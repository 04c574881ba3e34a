/*
 * Runs on its own thread to find which programmes already have a matching entry in the device
 * calendar. It walks the scheduler's programme vector and, for each programme with a start time,
 * builds a candidate event and asks the scheduler whether the read-only event list holds a match.
 * Each match flags the programme, refreshes the listener when that programme is the one on screen,
 * and raises an alarm notice through the host. The event list is opened once for the whole scan
 * and closed when the scan ends or fails.
 */
package unnamed;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

final class AlarmCheckThread extends Thread {
    private final CalendarSync scheduler;

    AlarmCheckThread(CalendarSync scheduler) {
        this.scheduler = scheduler;
    }

    public final void run() {
        // A null vector ends the thread before the event list is opened, so there is nothing to
        // close.
        if (CalendarSync.getItems(this.scheduler) == null) {
            // no programmes to check, exit
            return;
        }

        EventList eventList = null;

        try {
            PIM pim = PIM.getInstance();
            // Opened read-only because the scan only compares events; the finally block below
            // closes it.
            eventList = (EventList) pim.openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);

            int index = 0;

            Program currentProgram = null;
            boolean hasAlarm = false;

            Event matchingEvent = null;

            // The vector and its size are fetched through getItems on every pass rather than held
            // in a local.
            while (index < CalendarSync.getItems(this.scheduler).size()) {
                currentProgram = (Program) CalendarSync.getItems(this.scheduler).elementAt(index);
                // hasAlarm first holds whether a start time exists; programmes without one are
                // skipped without building an event.
                hasAlarm = currentProgram.hasStartTime();

                if (hasAlarm) {
                    matchingEvent = this.scheduler.buildEvent(eventList, currentProgram);

                    // hasAlarm is reused to hold the result of the calendar lookup.
                    hasAlarm = CalendarSync.hasMatchingEvent(eventList, matchingEvent);
                    if (hasAlarm) {
                        // event found in calendar
                        // mark program as having calendar alarm
                        currentProgram.setHasAlarm(true);


                        // If currently selected in our UI, refresh view
											if (CalendarSync.getListener(this.scheduler) != null &&
													currentProgram == CalendarSync.getListener(this.scheduler).getSelectedProgram()
											) {
												CalendarSync.getListener(this.scheduler).onItemSelected(currentProgram);
											}

                        // show alarm notification
                        CalendarSync.getHost(this.scheduler).showAlarm(currentProgram.getAlarmText());
                    }
                }

                index++;
            }
        }
        catch (Exception e) {
        } finally {
            // Any exception ends the scan at the current programme, and programmes flagged before
            // it keep their flag; the list is closed either way and a failing close is ignored.
            if (eventList != null) {
                try {
                    eventList.close();
                } catch (Exception ee) {}
            }
        }

    }
}

/*
 * Mirrors program times into the device calendar through the PIM event list, so a program can get
 * an alarm, be checked for one, or have it removed. addEvent, removeEvents and checkAlarm each
 * open the list for that call only and close it again in a finally block. Each of them builds an
 * event from the program's hours and minutes on today's date. Matching works by searching the list
 * with an event built exactly like the one that was written. startAlarmCheck stores the program
 * list and the screen, then starts a background thread.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

import com.soldetix.MainController;

public final class CalendarSync {
   private MainController controller;
   private Vector programs;
   private EpgScreen screen;

   public CalendarSync(MainController controller) {
      this.controller = controller;
   }

   /**
    * Example: a program from 23:30 to 00:30 gives an end of 00:30 today, which is earlier than the
    * start, so one day (86400000 ms) is added and the event ends at 00:30 tomorrow. The alarm flag
    * is set only when the insert reports success.
    */
   public final boolean addEvent(Program program) {
      Date start = buildDate(program.getStartHour(), program.getStartMinute());
      Date end = buildDate(program.getEndHour(), program.getEndMinute());
      // a program ending before its start runs past midnight
      if(end.getTime() < start.getTime()) {
         end = new Date(end.getTime() + 86400000L);
      }

      if(this.insertEvent(start, end, program.getAlarmText())) {
         program.setHasAlarm(true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Commits only when no equal event exists yet, so repeated calls add no duplicates, and an
    * existing match still counts as success. Any exception yields false.
    */
   private boolean insertEvent(Date start, Date end, String summary) {
      EventList list = null;
      boolean success = false;

      try {
         list = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
         Event event = this.createEvent(list, start, end, summary);
         if(!hasMatchingEvent(list, event)) {
            event.commit();
         }

         success = true;
      } catch (Exception e) {
         ;
      } finally {
         if(list != null) {
            try {
               list.close();
            } catch (Exception e) {
               ;
            }
         }

      }

      return success;
   }

   /**
    * Uses the rebuilt event as a search pattern and removes every match. It returns true once the
    * search has finished, even when nothing matched.
    */
   public final boolean removeEvents(Program program) {
      EventList list = null;
      boolean success = false;

      try {
         list = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
         Event pattern = this.buildEvent(list, program);
         Enumeration matches;
         if((matches = list.items(pattern)) != null) {
            while(matches.hasMoreElements()) {
               list.removeEvent((Event)matches.nextElement());
            }
         }

         success = true;
      } catch (Exception e) {
         ;
      } finally {
         if(list != null) {
            try {
               list.close();
            } catch (Exception e) {
               ;
            }
         }

      }

      return success;
   }

   /**
    * Only fields the list supports are set, so on some devices the event lacks a summary or times.
    * The alarm value 0 asks for a reminder at the start time. Returns null if anything fails.
    */
   private Event createEvent(EventList list, Date start, Date end, String summary) {
      try {
         Event event = list.createEvent();
         if(list.isSupportedField(Event.SUMMARY)) {
            event.addString(Event.SUMMARY, 0, summary);
         }

         if(list.isSupportedField(Event.ALARM)) {
            event.addInt(Event.ALARM, 0, 0);
         }

         if(list.isSupportedField(Event.END)) {
            event.addDate(Event.END, 0, end.getTime());
         }

         if(list.isSupportedField(Event.START)) {
            event.addDate(Event.START, 0, start.getTime());
         }

         return event;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Start and end must be computed exactly as in addEvent, otherwise removeEvents and checkAlarm
    * would search for an event that differs from the stored one.
    */
   Event buildEvent(EventList list, Program program) {
      Date start = buildDate(program.getStartHour(), program.getStartMinute());
      Date end = buildDate(program.getEndHour(), program.getEndMinute());
      // searched with the same summary and end as addEvent writes them
      if(end.getTime() < start.getTime()) {
         end = new Date(end.getTime() + 86400000L);
      }

      return this.createEvent(list, start, end, program.getAlarmText());
   }

   /**
    * Any exception from the search counts as no match.
    */
   static boolean hasMatchingEvent(EventList list, Event event) {
      try {
         Enumeration matches;
         if((matches = list.items(event)) != null && matches.hasMoreElements()) {
            return true;
         }
      } catch (Exception e) {
         return false;
      }

      return false;
   }

   /**
    * These accessors expose the state stored by startAlarmCheck and the controller given at
    * construction.
    */
   static Vector getItems(CalendarSync sync) {
      return sync.programs;
   }

   static EpgScreen getListener(CalendarSync sync) {
      return sync.screen;
   }

   static MainController getHost(CalendarSync sync) {
      return sync.controller;
   }

   /**
    * Both fields are assigned before the thread is started, which hands this instance to
    * AlarmCheckThread.
    */
   public final void startAlarmCheck(Vector programs, EpgScreen screen) {
      this.programs = programs;
      this.screen = screen;
      (new AlarmCheckThread(this)).start();
   }

   /**
    * Programs without a start time are skipped. The list is opened read-only, and the flag is only
    * ever set to true, never cleared.
    */
   public final void checkAlarm(Program program) {
      if(program.hasStartTime()) {
         EventList list = null;

         try {
            list = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);
            Event event = this.buildEvent(list, program);
            if(hasMatchingEvent(list, event)) {
               program.setHasAlarm(true);
            }
         } catch (Exception e) {
            ;
         } finally {
            if(list != null) {
               try {
                  list.close();
               } catch (Exception e) {
                  ;
               }
            }

         }
      }

   }

   /**
    * Uses the current date with the given hour and minute and zeroed seconds and milliseconds, so
    * equal inputs on the same day give equal times.
    */
   private static Date buildDate(int hour, int minute) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      return calendar.getTime();
   }
}

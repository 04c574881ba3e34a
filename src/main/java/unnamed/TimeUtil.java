package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Time and date formatting helpers
public final class TimeUtil {
	private static long correction = 0;
	
	public static String currentTime () {
		Calendar calendar = Calendar.getInstance();
		int minutes = calendar.get(Calendar.MINUTE);
		return calendar.get(Calendar.HOUR_OF_DAY) + ":" + 
			(minutes < 10 ? "0" : "") + minutes;
	}
	
	public static String currentDate() {
		Calendar rightNow = Calendar.getInstance();
		return formatDate(rightNow);
	}
	
	public static String timezoneLabel() {
		long tz = (TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60) + correction;
		return "GMT" + (tz >= 0 ? "+" : "") + tz;
	}
	
	/** 
	* Compares the timezone difference between phone and server with the
	* client-server time difference. If they differ, stores a correction
	* for the timezone label and returns false.
	*/
	public static boolean checkTimezone() {
		long tz = TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
		long wholeHours = Config.clockDifference / 60 / 60;
		long rest = (Config.clockDifference - wholeHours * 60 * 60) / 60;
		if (rest > 30) {
			wholeHours += 1;
		}
		
		long timezoneDiff = tz - Config.serverGmtOffset;
		
		
		
		// first check only hour differences	
		if (timezoneDiff != wholeHours) {			
			correction = wholeHours - timezoneDiff;
			return false;
		}
		
		return true;
	}
	
	public static String formatDate(long seconds) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(new Date(seconds * 1000));
		return formatDate(rightNow);
	}
	
	public static String formatDate(long seconds, boolean withTime) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(new Date(seconds * 1000));
		int minutes = rightNow.get(Calendar.MINUTE);
		return formatDate(rightNow) + (withTime ? " " + rightNow.get(Calendar.HOUR_OF_DAY) + ":" + 
			(minutes < 10 ? "0" : "") + minutes : "");
	}
	
	public static String formatTimeUntil(long untilTime) {		
		int between = (int)((untilTime*1000 - System.currentTimeMillis()) / 1000 / 60);
		return formatDuration(between, false);
	}
	
	public static long applyServerOffset(long timestamp) {
		return timestamp + Config.clockDifference;
	}
	
	/**
	* Expects minutes and converts them to a period label
	* (monthly, quarterly, half-year, annual, weekly, daily) or a duration.
	*/
	public static String formatPeriod(int minutes) {
		int hours = minutes / 60;
		if (hours < 0) return "";
		
		// get number of months
		int months = hours / 24 / 30;
		
		hours -= (months * 24 * 30);		
		int days = hours / 24;
		
		if (months == 1) {
			return Messages.getMessage("general.monthly");
		} else if (months == 3) {
			return Messages.getMessage("general.quarterly");
		} else if (months == 6) {
			return Messages.getMessage("general.halfyear");
		} else if (months == 12) {
			return Messages.getMessage("general.annual");
		} else if (months == 0 && days == 7) {
			return Messages.getMessage("general.weekly");
		} else if (months == 0 && days == 1) {
			return  Messages.getMessage("general.daily");
		} else {
			return formatDuration(minutes, false);
		}
	}
	
	/**
	* Get number of minutes and format it into string
	* 
	* @param minutes - number of minutes
	* @param hoursOnly - return only hours
	* @return String formatted duration
	*/
	public static String formatDuration(int minutes, boolean hoursOnly) {		
		if (hoursOnly) {
			return "" + (minutes / 60);
		}
		
		if (minutes <= 0) {
			return 0 + " " + Messages.getMessage("general.minutes");
		}
	
		int months = minutes / 60 / 24 / 30;
		minutes -= months * 60 * 24 * 30;		
		
		int days = minutes / 60 / 24;
		minutes -= days * 60 * 24;
		
		int hrs = minutes / 60;
		minutes -= hrs * 60;
		
		int mins = minutes;
				
		// a single day without hours is shown as 24 hours
		if (days == 1 && hrs == 0) {
			days = 0;
			hrs = 24;
		}
		
		return
			  (months > 0 ? months + " " + Messages.getMessage("general.months") + 
				(days > 0 || hrs > 0 || mins > 0 ? " " : "") : "") +
			
				(days > 0 ? days + " " + Messages.getMessage("general.days") + 
					(hrs > 0 || mins > 0 ? " " : "") : "")  + 
			
				(hrs > 0 ? hrs + " " + Messages.getMessage("general.hours") + 
					(mins > 0 ? " " : "") : "") +
			
				(mins > 1 ? mins + " " + Messages.getMessage("general.minutes") : "") +
				(mins == 1 ? mins + " " + Messages.getMessage("general.minute") : "");
	}
	
	private static String formatDate(Calendar rightNow) {
		int day = rightNow.get(Calendar.DAY_OF_MONTH);
		int month = rightNow.get(Calendar.MONTH) + 1;
		int year = rightNow.get(Calendar.YEAR);
		return day + "." + month + "." + year;
	}
	
	public static boolean hasStarted(Program p) {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		if (hour > p.getStartHour()) return true;
		else if (hour == p.getStartHour() && minute >= p.getStartMinute()) return true;
		else if (p.getEndHour() < p.getStartHour() && hour * 60 + minute < p.getEndHour() * 60 + p.getEndMinute()) return true; // began before midnight
		else return false;
	}
	
	public static boolean hasEnded(Program p) {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		if (hour > p.getEndHour() && p.getEndHour() >= p.getStartHour()) return true; 
		else if (hour == p.getEndHour() && minute >= p.getEndMinute()) return true;
		else return false;
	}
	
	/**
	* Checks if given time is before today's date.
	* 
	* @param time Epoch time in milliseconds.
	* @return true if given time is before today's date
	* 			false if otherwise.
	*/
	public static boolean isBeforeToday(long time) {
		Calendar cal = Calendar.getInstance();
		int todayDate = cal.get(Calendar.DATE);
		int todayMonth = cal.get(Calendar.MONTH);
		int todayYear = cal.get(Calendar.YEAR);
		
		cal.setTime(new Date(time));
		int requestedDate = cal.get(Calendar.DATE);
		int requestedMonth = cal.get(Calendar.MONTH);
		int requestedYear = cal.get(Calendar.YEAR);
		
		if (requestedYear < todayYear) {
			return true;
		} 
		
		if (requestedYear == todayYear && requestedMonth < todayMonth) {
			return true;
		}
		
		if (requestedYear == todayYear && requestedMonth == todayMonth && requestedDate < todayDate) {
			return true;
		}
		
		return false;
	}
}

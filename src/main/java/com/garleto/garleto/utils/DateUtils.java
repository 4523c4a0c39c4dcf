package com.garleto.garleto.utils;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message times, all as "yyyy-MM-dd HH:mm:ss" local time (the form stored in the DB and parsed
 * by CommonUtils.calcSecondsPast).
 */
public class DateUtils {

	private static final String NORMAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Rows closer than this show one time label. */
	private static final long CLOSE_ENOUGH_MS = 3 * 60 * 1000;

	public static String GetNormalDateTime() {
		return new SimpleDateFormat(NORMAL_FORMAT, Locale.US).format(new Date());
	}

	/**
	 * Today's date as the number yyyyMMdd, e.g. 20261217; it fits a u32.
	 */
	public static long get_current_date_value() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * "Just now", "5 min ago", "Today 09:30", "Yesterday 09:30", a weekday with the time within
	 * 6 days, else "yyyy-MM-dd HH:mm". A text that does not parse is returned as it is.
	 */
	public static String friendly_time(String time) {
		Date date = parse(time);
		if (date == null) return time == null ? "" : time;

		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm", Locale.US).format(date);

		long diff = now.getTimeInMillis() - date.getTime();
		if (diff < 60 * 1000)
			return App.getInstance().getString(R.string.datetime_prefix10);
		if (diff < 60 * 60 * 1000)
			return App.getInstance().getString(R.string.datetime_prefix11, (int) (diff / (60 * 1000)));

		int days = daysBetween(then, now);
		if (days == 0)
			return App.getInstance().getString(R.string.datetime_prefix12, hm);
		if (days == 1)
			return App.getInstance().getString(R.string.datetime_prefix13, hm);
		if (days <= 6) {
			int[] weekdays = { R.string.datetime_prefix0, R.string.datetime_prefix1,
					R.string.datetime_prefix2, R.string.datetime_prefix3, R.string.datetime_prefix4,
					R.string.datetime_prefix5, R.string.datetime_prefix6 };
			return App.getInstance().getString(weekdays[then.get(Calendar.DAY_OF_WEEK) - 1], hm);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}

	/**
	 * True when both times parse and lie within 3 minutes of each other.
	 */
	public static boolean isCloseEnough(String time1, String time2) {
		Date d1 = parse(time1);
		Date d2 = parse(time2);
		if (d1 == null || d2 == null) return false;
		return Math.abs(d1.getTime() - d2.getTime()) < CLOSE_ENOUGH_MS;
	}

	private static Date parse(String time) {
		if (time == null) return null;
		try {
			return new SimpleDateFormat(NORMAL_FORMAT, Locale.US).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Calendar days from a to b, e.g. 23:50 yesterday to 00:10 today is 1.
	 */
	private static int daysBetween(Calendar a, Calendar b) {
		Calendar x = (Calendar) a.clone();
		Calendar y = (Calendar) b.clone();
		clearTime(x);
		clearTime(y);
		long ms = y.getTimeInMillis() - x.getTimeInMillis();
		return (int) Math.round(ms / (24.0 * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
}

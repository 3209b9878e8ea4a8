package com.ixrovio.library.utils;

import com.ixrovio.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Age and relative time texts.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * @return full years from birthday to today
     */
    public static int getAge(Calendar birthday) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birthday.get(Calendar.MONTH);
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * Time of a post relative to now: "Just now" within a minute, "n min ago" within an hour,
     * the time of day today, "Yesterday HH:mm", the day and month this year, else the full date.
     */
    public static String transformTimeInside(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return ViewUtils.getString(R.string.Message_Just_Now);
        }
        if (diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + " min ago";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        if (isSameDay(now, then)) {
            return time;
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, then)) {
            return ViewUtils.getString(R.string.Yesterday) + " " + time;
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MMM d", Locale.US).format(date);
        }
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

package com.zenlanex.mytvepisode.util;

import com.zenlanex.mytvepisode.app.MyTvEpisodesApplication;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar-day comparisons in the device time zone. Weeks begin on the first weekday of the app
 * locale, e.g. Sunday for US.
 */
public class DateUtils {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    public static boolean isToday(Date date) {
        return isToday(toCalendar(date));
    }

    public static boolean isToday(Calendar calendar) {
        return getDayDifference(Calendar.getInstance(), calendar) == 0;
    }

    /**
     * True when date's day is later than otherDate's day; a later time on the same day is not
     * after.
     */
    public static boolean isAfterDay(Date date, Date otherDate) {
        return getDayDifference(toCalendar(otherDate), toCalendar(date)) > 0;
    }

    public static boolean isSameWeek(Date date, Date otherDate) {
        return getDayDifference(getWeekStart(date), getWeekStart(otherDate)) == 0;
    }

    /**
     * True when laterDate falls in the week right after the week of date.
     */
    public static boolean isNextWeek(Date date, Date laterDate) {
        return getDayDifference(getWeekStart(date), getWeekStart(laterDate)) == 7;
    }

    /**
     * Whole calendar days from start to end, whatever the times of day: yesterday 23:00 to today
     * 01:00 is 1. Negative when end is on an earlier day.
     */
    public static int getDayDifference(Calendar start, Calendar end) {
        return (int) (toLocalDayNumber(end) - toLocalDayNumber(start));
    }

    /**
     * The seven short weekday names, starting at the locale's first weekday, e.g. Sun to Sat for
     * US and Mon to Sun for France.
     */
    public static String[] getShortWeekDays(Locale locale) {
        // Indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7); index 0 is empty.
        String[] shortWeekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
        int firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek();
        String[] weekDays = new String[7];
        for (int i = 0; i < 7; i++) {
            weekDays[i] = shortWeekdays[(firstDayOfWeek - 1 + i) % 7 + 1];
        }
        return weekDays;
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The day of the week start on or before date's day.
     */
    private static Calendar getWeekStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.getInstance(MyTvEpisodesApplication.getLocale()).getFirstDayOfWeek());
        calendar.setTime(date);
        int daysFromWeekStart = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromWeekStart);
        return calendar;
    }

    /**
     * Days since the epoch of the calendar's local date, so that day counts are not skewed by the
     * time of day or by DST changes.
     */
    private static long toLocalDayNumber(Calendar calendar) {
        long millis = calendar.getTimeInMillis();
        // Air dates are after 1970, so the local millis are never negative.
        return (millis + calendar.getTimeZone().getOffset(millis)) / MILLIS_PER_DAY;
    }
}

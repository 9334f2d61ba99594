package hk.com.drasalin.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;

/**
 * Date helpers. Days, weeks (Sunday to Saturday) and months are taken in the default time zone.
 * Dates exchanged with the server are ISO 8601 in UTC, e.g. "2024-03-05T14:30:00.000Z"; birthdays
 * are "yyyy-MM-dd" and care reminder / auto sleep times "HH:mm", both in local time.
 */
public class DateUtil {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String[] ISO_PARSE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};
    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";
    private static final String CARE_REMIND_FORMAT = "HH:mm";

    /** A sleep day runs from 06:00 to 06:00 of the next day, so a night counts for the evening it began. */
    private static final int SLEEP_DAY_START_HOUR = 6;

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // ---- server and storage formats ----

    /** ISO 8601 in UTC with milliseconds; null gives null. */
    public static String formatISOStandardDate(Date date) {
        return date == null ? null : utcFormat(ISO_FORMAT).format(date);
    }

    /** Parses an ISO 8601 date-time with "Z" or an offset, with or without milliseconds; null if it does not parse. */
    public static Date toStandardDate(String dateString) {
        if (dateString == null) {
            return null;
        }
        for (String pattern : ISO_PARSE_FORMATS) {
            try {
                return utcFormat(pattern).parse(dateString);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC; null gives null. */
    public static String formatUTCDate(Date date) {
        return date == null ? null : utcFormat(UTC_FORMAT).format(date);
    }

    /** Reverse of formatUTCDate; null gives null. */
    public static Date parseToUTCDate(String dateString) throws ParseException {
        return dateString == null ? null : utcFormat(UTC_FORMAT).parse(dateString);
    }

    /** "yyyy-MM-dd" to local midnight of that day; null if missing or unparsable. */
    public static Date toBirthdayDate(String birthday) {
        if (birthday == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).parse(birthday);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Local date as "yyyy-MM-dd". */
    public static String getBirthdayDateString(Date date) {
        return new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).format(date);
    }

    /** "HH:mm" to a Date whose local hour and minute are those given; null if unparsable. */
    public static Date toCareRemindDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(CARE_REMIND_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The bands count seconds of local wall-clock time (their clock is set to local time). Takes
     * such a value in milliseconds and returns the real epoch milliseconds.
     */
    public static long getRealTimestamp(long localTimestamp) {
        TimeZone timeZone = TimeZone.getDefault();
        return localTimestamp - timeZone.getOffset(localTimestamp - timeZone.getRawOffset());
    }

    // ---- text ----

    /** Local time as "HH:mm"; "--" for no time (a session still running has no end time). */
    public static String timeToString(Date date) {
        return date == null ? "--" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** Minutes as "HH:mm", e.g. 450 gives "07:30". */
    public static String formatTimeString(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Minutes as hours with at most one decimal, e.g. 90 gives "1.5" and 120 gives "2". */
    public static String minuteToHour(int minutes) {
        return new DecimalFormat("0.#").format(minutes / 60.0);
    }

    /** Time left until a challenge starts, as minutes, hours or days like FriendsChallenge.setProgress. */
    public static String getNonStartRemainTime(Date startDate) {
        return remainTime(startDate);
    }

    /** Time left until a challenge ends, as minutes, hours or days. */
    public static String getEndRemainTime(Date endDate) {
        return remainTime(endDate);
    }

    private static String remainTime(Date date) {
        long seconds = Math.max(0, (date.getTime() - new Date().getTime()) / SECOND);
        int value;
        int unit;
        if (seconds < 3600) {
            value = (int) (seconds / 60);
            unit = R.string.challenge_mins_unit;
        } else if (seconds < 86400) {
            value = (int) (seconds / 3600);
            unit = R.string.challenge_hours_unit;
        } else {
            value = (int) (seconds / 86400);
            unit = R.string.challenge_days_unit;
        }
        return String.format(Locale.getDefault(), "%d%s", value, ArchonApplication.getInstance().getResources().getString(unit));
    }

    // ---- instants ----

    /** The same date with milliseconds set to 0. */
    public static Date clearMillisecond(Date date) {
        return new Date(date.getTime() - Math.floorMod(date.getTime(), SECOND));
    }

    /** The next whole minute, e.g. 10:15:23 gives 10:16:00. */
    public static Date endOfThisMinute(Date date) {
        return new Date(floor(date, MINUTE) + MINUTE);
    }

    /** The whole minute just passed, e.g. 10:16:00.2 gives 10:16:00. */
    public static Date endOfLastMinute(Date date) {
        return new Date(floor(date, MINUTE));
    }

    /** The next multiple of ten seconds, e.g. 10:15:23 gives 10:15:30. */
    public static Date endOfTenSeconds(Date date) {
        return new Date(floor(date, 10 * SECOND) + 10 * SECOND);
    }

    /** The multiple of ten seconds just passed, e.g. 10:15:30.2 gives 10:15:30. */
    public static Date endOfLastTenSeconds(Date date) {
        return new Date(floor(date, 10 * SECOND));
    }

    private static long floor(Date date, long unit) {
        return date.getTime() - Math.floorMod(date.getTime(), unit);
    }

    public static Date getTime24HoursLater(Date date) {
        return new Date(date.getTime() + DAY);
    }

    public static Date getDateHalfHourLater(Date date) {
        return new Date(date.getTime() + 30 * MINUTE);
    }

    public static Date getDateSixHourLater(Date date) {
        return new Date(date.getTime() + 6 * HOUR);
    }

    /** Same local time n calendar days later (n may be negative). */
    public static Date dateAfterDays(Date date, int days) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getPreviousDay(Date date) {
        return dateAfterDays(date, -1);
    }

    public static Date getDateOneWeekLater(Date date) {
        return dateAfterDays(date, 7);
    }

    public static Date getDateOneMonthLater(Date date) {
        Calendar calendar = calendar(date);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    // ---- period starts and ends (local time) ----

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar startOfWeek(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar;
    }

    private static Calendar startOfMonth(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    public static Date getStartOfTheDay(Date date) {
        return startOfDay(date).getTime();
    }

    /** The last millisecond of the day. */
    public static Date getEndOfTheDay(Date date) {
        return new Date(dateAfterDays(getStartOfTheDay(date), 1).getTime() - 1);
    }

    /** Sunday 00:00 of the week. */
    public static Date getStartOfTheWeek(Date date) {
        return startOfWeek(date).getTime();
    }

    /** Saturday 00:00 of the week. */
    public static Date getSatOfTheWeek(Date date) {
        Calendar calendar = startOfWeek(date);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTime();
    }

    /** The last millisecond of the week (Saturday). */
    public static Date getEndOfTheWeek(Date date) {
        return getEndOfTheDay(getSatOfTheWeek(date));
    }

    public static Date getStartOfTheMonth(Date date) {
        return startOfMonth(date).getTime();
    }

    /** The last millisecond of the month. */
    public static Date getEndOfTheMonth(Date date) {
        return new Date(getDateOneMonthLater(getStartOfTheMonth(date)).getTime() - 1);
    }

    /** 00:00, 00:30, 01:00, ... */
    public static Date getStartOfHalfHour(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) < 30 ? 0 : 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** 00:00, 06:00, 12:00 or 18:00. */
    public static Date getStartOfSixHour(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar(date).get(Calendar.HOUR_OF_DAY) / 6 * 6);
        return calendar.getTime();
    }

    /** 06:00 of the date, or of the day before when the time is earlier than 06:00. */
    public static Date getStartOfSleepDay(Date date) {
        Calendar calendar = calendar(date);
        if (calendar.get(Calendar.HOUR_OF_DAY) < SLEEP_DAY_START_HOUR) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        calendar = startOfDay(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_DAY_START_HOUR);
        return calendar.getTime();
    }

    /** The start of the sleep day on the Sunday of the sleep day's week. */
    public static Date getStartOfSleepWeek(Date date) {
        Calendar calendar = startOfWeek(getStartOfSleepDay(date));
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_DAY_START_HOUR);
        return calendar.getTime();
    }

    /** The start of the sleep day on the 1st of the sleep day's month. */
    public static Date getStartOfSleepMonth(Date date) {
        Calendar calendar = startOfMonth(getStartOfSleepDay(date));
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_DAY_START_HOUR);
        return calendar.getTime();
    }

    // ---- comparisons ----

    public static boolean withinToday(Date date) {
        return getStartOfTheDay(date).equals(getStartOfTheDay(new Date()));
    }

    public static boolean withinThisWeek(Date date) {
        return getStartOfTheWeek(date).equals(getStartOfTheWeek(new Date()));
    }

    public static boolean withinThisMonth(Date date) {
        return getStartOfTheMonth(date).equals(getStartOfTheMonth(new Date()));
    }

    public static int getDaysInMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Calendar days from the day of start to the day of end (negative when end is earlier). */
    public static int getDaysBetween(Date start, Date end) {
        return (int) Math.round((getStartOfTheDay(end).getTime() - getStartOfTheDay(start).getTime()) / (double) DAY);
    }

    /** Weeks from the week of start to the week of end. */
    public static int getWeeksBetween(Date start, Date end) {
        return getDaysBetween(getStartOfTheWeek(start), getStartOfTheWeek(end)) / 7;
    }

    /** Months from the month of start to the month of end. */
    public static int getMonthsBetween(Date start, Date end) {
        Calendar from = calendar(start);
        Calendar to = calendar(end);
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
    }
}

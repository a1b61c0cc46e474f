/*
 * Date helpers built on Calendar in the default time zone. Most of them first pass the date
 * through day, which zeroes the time, and then move it to a month or year boundary, so results
 * fall on midnight unless endOfDay sets 23:59:59. Parsing and formatting create a new
 * SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** The date's day at 00:00:00.000. */
    public static Date trunc(Date date) {
        return day(date).getTime();
    }

    public static Date getFirstDateOfMonth(Date date) {
        Calendar c = day(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getFirstDateOfYear(Date date) {
        Calendar c = day(date);
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    /** The last day of the date's month at 00:00. */
    public static Date getLastDateOfMonth2(Date date) {
        Calendar c = day(date);
        // getActualMaximum follows the month's real length: 2024-02-10 gives 2024-02-29 and
        // 2025-02-10 gives 2025-02-28.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** The last day of the date's month at 23:59:59. */
    public static Date getLastDateOfMonth(Date date) {
        // Milliseconds stay at zero, so the result is 23:59:59.000.
        return date == null ? null : endOfDay(getLastDateOfMonth2(date));
    }

    /** 31 December of the date's year at 23:59:59. */
    public static Date getLastDateOfYear(Date date) {
        // 2025-06-15 goes to 2025-01-01, plus eleven months to 2025-12-01, then to 2025-12-31
        // 23:59:59.
        return date == null ? null : getLastDateOfMonth(addMonth(getFirstDateOfYear(date), 11));
    }

    /**
     * Keeps the time of day, and Calendar.add clamps the day, so 2025-01-31 plus one month is
     * 2025-02-28.
     */
    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Parses {@code yyyy-MM-dd}, with or without {@code HH:mm:ss}. */
    public static Date stringToDate(String text) {
        try {
            // A trimmed length over 10 selects the pattern with a time. SimpleDateFormat is
            // lenient by default, so an out-of-range field such as month 13 rolls over instead of
            // failing.
            return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static int getYearOfDate(Date date) {
        return day(date).get(Calendar.YEAR);
    }

    /** "month", "season" or "year" when the days from start to end are one whole calendar one, else "". */
    public static String getTaxLimit2(Date start, Date end) {
        Calendar s = day(start);
        Calendar e = day(end);
        // The range must start on the 1st and end on the last day of its month; any other range
        // gets "".
        if (s.get(Calendar.DAY_OF_MONTH) != 1 || e.get(Calendar.DAY_OF_MONTH) != e.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return "";
        }
        // Calendar months run from 0 to 11, so 2025-04-01 to 2025-06-30 gives 0*12 + 5 - 3 + 1 =
        // 3. An end month before the start month gives zero or less, which falls through to "".
        int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
        if (months == 1) {
            return "month";
        }
        // A quarter must start in January, April, July or October: 2025-02-01 to 2025-04-30 is
        // three months, but 1 % 3 != 0, so the result is "".
        if (months == 3 && s.get(Calendar.MONTH) % 3 == 0) {
            return "season";
        }
        // Twelve months count as a year only from January, so 2024-12-01 to 2025-11-30 gives "".
        return months == 12 && s.get(Calendar.MONTH) == Calendar.JANUARY ? "year" : "";
    }

    private static Date endOfDay(Date date) {
        Calendar c = day(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Calendar day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

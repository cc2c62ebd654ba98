/*
 * Static helpers that parse, format and compare date strings, mostly in "yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm:ss" form, and format the current date and time. Parsing helpers catch their
 * exceptions, print them and fall back: formatters return the input string, and the rest return 0,
 * false, "" or null. Each call creates its own SimpleDateFormat, so no formatter is shared between
 * threads. Current-time strings use the device locale; parsers use fixed locales, but every helper
 * works in the default time zone.
 */
package com.pelvitor.adgselfservice.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Input must be "yyyy-MM-dd HH:mm:ss"; parse reads only a matching prefix, so trailing text is
     * ignored. Output is a full date with a short time in the device locale, and unparseable input
     * is returned unchanged.
     */
    public static String toFullDate(String dateStr) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateStr);

            if (date != null)
                return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * 12-hour clock with a locale-dependent AM/PM marker, unlike getTime, which uses the 24-hour
     * HH.
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /**
     * format is a SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException,
     * which is not caught here.
     */
    public static String getDateTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getYear() {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getMonth() {
        return new SimpleDateFormat("MM", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getDay() {
        return new SimpleDateFormat("dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public static String getDateTimeWithoutFormat() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, or 0 when parsing fails;
     * a trailing time after the date is ignored.
     */
    public static int getDayNumber(String date) {
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);

            Calendar calendar = Calendar.getInstance();

            // parse(String) throws instead of returning null, so setTime always runs once this
            // point is reached.
            if (parsedDate != null)
                calendar.setTime(parsedDate);

            return calendar.get(Calendar.DAY_OF_WEEK);
        } catch (ParseException e) {
            e.printStackTrace();

            return 0;
        }
    }

    /**
     * day is a Calendar.DAY_OF_WEEK constant; unlike getDayNumber, the string must include the
     * time part, or the method returns false.
     */
    public static boolean isDayOfWeek(String date, int day) {
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);

            Calendar calendar = Calendar.getInstance();

            if (parsedDate != null)
                calendar.setTime(parsedDate);

            return calendar.get(Calendar.DAY_OF_WEEK) == day;
        } catch (ParseException e) {
            e.printStackTrace();

            return false;
        }
    }

    public static String getDayText(String date) {
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);

            Calendar calendar = Calendar.getInstance();

            if (parsedDate != null)
                calendar.setTime(parsedDate);

            // The names are fixed Spanish strings, not taken from the device locale.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return "Domingo";
                case Calendar.MONDAY:
                    return "Lunes";
                case Calendar.TUESDAY:
                    return "Martes";
                case Calendar.WEDNESDAY:
                    return "Miércoles";
                case Calendar.THURSDAY:
                    return "Jueves";
                case Calendar.FRIDAY:
                    return "Viernes";
                case Calendar.SATURDAY:
                    return "Sábado";
                default:
                    return "";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Whole days from date1 to date2, negative when date2 is earlier, with partial days truncated
     * toward zero: 36 hours apart gives 129,600,000 / 86,400,000 = 1.
     */
    public static long daysBetween(String date1, String date2, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);

            long t1 = 0;

            if (d1 != null)
                t1 = d1.getTime();

            long t2 = 0;

            if (d2 != null)
                t2 = d2.getTime();

            // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, and t2 - t1 is a long, so the
            // division is done in long.
            return (t2 - t1) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isBetweenDates(String dateToCompare, String startDate, String endDate, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            Date d1 = sdf.parse(dateToCompare);
            Date startingDate = sdf.parse(startDate);
            Date endingDate = sdf.parse(endDate);

            if (d1 != null && startingDate != null && endingDate != null)
                return (d1.compareTo(startingDate) * endingDate.compareTo(d1)) >= 0;

            return false;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Compared by day only, so a date equal to today returns false and any time part of date is
     * ignored.
     */
    public static boolean isBeforeToday(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date d1 = sdf.parse(date);
            // Today is re-parsed through the same format so that both values fall at local
            // midnight.
            Date today = sdf.parse(DateTimeUtils.getDate());

            return d1 != null && d1.before(today);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    public static boolean isAfterToday(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date d1 = sdf.parse(date);
            Date today = sdf.parse(DateTimeUtils.getDate());

            return d1 != null && d1.after(today);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Setting DAY_OF_WEEK stays within the calendar's current week, whose first day depends on the
     * locale; where weeks start on Sunday, calling on a Sunday gives the following day.
     */
    public static String getFirstDateOfWeek() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    public static String getFirstDateOfMonth() {

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        // Day 1 of the current month; only the date part is formatted.
        c.set(Calendar.DAY_OF_MONTH, 1);

        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /**
     * Lenient, so out-of-range fields roll over: month 13 becomes January of the next year;
     * returns null when parsing fails.
     */
    public static Date getDateFromString(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sdf.setLenient(true);

            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();

            return null;
        }

    }

    /**
     * Day-first, with a 24-hour time (as getStringFromDateAndTime writes it).
     */
    public static Date getDateAndTimeFromString(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            sdf.setLenient(true);

            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Day-first with no zero padding, for example the 5th of March becomes "5/3/" followed by the
     * year; null gives "".
     */
    public static String getStringFromDate(Date date) {
        if (date == null) {
            return "";
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        int mes = calendar.get(Calendar.MONTH) + 1;

        return calendar.get(Calendar.DAY_OF_MONTH) + "/" + "" + mes + "/"
                + calendar.get(Calendar.YEAR);
    }

    /**
     * The result parses back with getDateAndTimeFromString; seconds are dropped.
     */
    public static String getStringFromDateAndTime(Date date) {
        if (date == null) {
            return "";
        }

        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH) + 1;

        String day = calendar.get(Calendar.DAY_OF_MONTH) + "/" + "" + month + "/" + calendar.get(Calendar.YEAR);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        // Two-digit, 24-hour fields, so 9:05 in the morning gives "09:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d", hour, minutes);

        return day + " " + time;
    }

    /**
     * Medium date style in the device locale; unparseable input is returned unchanged.
     */
    public static String toPrettyDate(String fullDateStr) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fullDateStr);

            if (date != null)
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullDateStr;
    }

    /**
     * The date follows the device locale, but the time is always in US 12-hour form, so 14:30:00
     * becomes "02:30 PM".
     */
    public static String toPrettyDateTime(String fullDateStr) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fullDateStr);

            if (date != null)
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullDateStr;
    }

    /**
     * An invalid safeFormat throws IllegalArgumentException, which the Exception handler catches,
     * so the input is returned unchanged.
     */
    public static String toPrettyDateTime(String fullDateStr, String safeFormat) {
        try {
            Date date = new SimpleDateFormat(safeFormat, Locale.US).parse(fullDateStr);

            if (date != null)
                return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " " + new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullDateStr;
    }

}

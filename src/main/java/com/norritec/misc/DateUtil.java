package com.norritec.misc;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Parse date/time to unix epoch , using the default time zone
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param min
     * @param sec
     * @return long of unix epoch, 0 if parsing fails
     */
    public static long parseDateTime(int year, int month, int day, int hour,
                                     int min, int sec) {
        // Parsed in the default time zone. Month is 1-based, to match the MM pattern.
        Date date = null;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // E.g. (1,2,3,4,5,6) gives "1-02-03 04:05:06". SimpleDateFormat is lenient by default, so
        // an out-of-range field such as month 13 rolls into the next year instead of failing.
        String dateToParse = String.format("%d-%02d-%02d %02d:%02d:%02d", year,
                month, day, hour, min, sec);
        try {
            date = formatter.parse(dateToParse);
        } catch (ParseException e1) {
            e1.printStackTrace();
            date = null;
        }
        // 0 on failure cannot be told apart from the epoch itself.
        return date == null ? 0 : date.getTime();
    }


    public static String formatDate(int year, int month, int day, int hour,
                                    int min, int sec, boolean bIsLocal) {

        long epoch = toEpochMillis(year, month, day, hour, min, sec, bIsLocal);
        // Uses the default locale's medium date style.
        String strDate = DateFormat.getDateInstance().format(epoch);
        return strDate;

    }

    public static String formatTime(int year, int month, int day, int hour,
                                    int min, int sec, boolean bIsLocal) {
        long epoch = toEpochMillis(year, month, day, hour, min, sec, bIsLocal);
        String strDate = DateFormat.getTimeInstance().format(epoch);
        return strDate;
    }

    /**
     * convert date/time to unix epoch, adding the time zone offset at that time if bIsLocal
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param min
     * @param sec
     * @param bIsLocal
     * @return timestamp (msec)
     */
    public static long toEpochMillis(int year, int month, int day, int hour,
                                     int min, int sec, boolean bIsLocal) {
        Date date = null;

        // Same parsing as parseDateTime, so the base value is in the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateToParse = String.format("%d-%02d-%02d %02d:%02d:%02d", year,
                month, day, hour, min, sec);
        try {
            date = formatter.parse(dateToParse);
        } catch (ParseException e1) {
            e1.printStackTrace();
            date = null;
        }
        long l = date == null ? 0 : date.getTime();

        //  convert timezone if needed
        if (bIsLocal) {
            GregorianCalendar c = new GregorianCalendar();
            TimeZone tz = c.getTimeZone();
            // The offset includes daylight saving at that time. E.g. UTC+8 adds 28,800,000 ms,
            // and Central Europe 3,600,000 ms in winter and 7,200,000 ms in summer.
            int offset = tz.getOffset(l);     // value in msec
            l += offset;
        }
        return l;
    }

    /**
     * format timestamp to yyyy-mm-dd hh:mm:ss
     * @param timestamp
     */
    public static String formatTimestamp( long timestamp)
    {
        String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf= new SimpleDateFormat(FORMAT_DATETIME);
        // Formats in the default time zone with a 24-hour clock.
        return sdf.format(timestamp);
    }



}

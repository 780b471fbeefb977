package com.mivalio.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses the dates the server and the screens exchange. Server times come either as
 * UTC ("2024-05-01T09:30:00.000Z") or as local "yyyy-MM-dd HH:mm:ss".
 */
public final class DateUtils {

    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final DateUtils instance = new DateUtils();

    private DateUtils() {
    }

    public static DateUtils getInstance() {
        return instance;
    }

    public String getFormattedDate(Date date, String outputFormat) {
        SimpleDateFormat format = new SimpleDateFormat(outputFormat, Locale.ENGLISH);
        if (outputFormat.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public String getFormattedDate(long timeInMillis, String outputFormat) {
        return getFormattedDate(new Date(timeInMillis), outputFormat);
    }

    /**
     * Reads a "yyyy-MM-dd" date (or a full server date) as local midnight of that day.
     */
    public Date getDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + date, e);
        }
    }

    /**
     * Parses a server date and formats it in local time; throws IllegalArgumentException when the
     * text is no known server date.
     */
    public String parseDateAs(String serverDate, String outputFormat) {
        return getFormattedDate(parseServerDate(serverDate), outputFormat);
    }

    public Date parseServerDate(String serverDate) {
        if (serverDate != null) {
            String[] patterns = {UTC_FORMAT, "yyyy-MM-dd'T'HH:mm:ss'Z'", STANDARD_FORMAT, DATE_FORMAT};
            for (String pattern : patterns) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                if (pattern.endsWith("'Z'")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                try {
                    return format.parse(serverDate.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + serverDate);
    }

    /** Short month name of a "yyyy-MM-dd HH:mm:ss" date, e.g. "Aug". */
    public String getMonthByDate(String date) {
        return getFormattedDate(parseServerDate(date), "MMM");
    }

    public String getYearByDate(String date) {
        return getFormattedDate(parseServerDate(date), "yyyy");
    }

    /**
     * The date seven days before the given "yyyy-MM-dd HH:mm:ss" date, in the same format.
     */
    public String getPostSevenDate(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseServerDate(date));
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return getFormattedDate(calendar.getTime(), STANDARD_FORMAT);
    }
}

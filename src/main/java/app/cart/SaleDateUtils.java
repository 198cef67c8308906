package app.cart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's sale and order dates ("yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd HH:mm:ss").
 */
public class SaleDateUtils {

    /**
     * Order matters. DateFormat.parse(String) ignores trailing text, so "yyyy-MM-dd" must stay
     * last, or full timestamps would parse with their time dropped.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                // A new formatter is built on each attempt because SimpleDateFormat keeps parse
                // state. Locale.US stops the device language from changing how digits and fields
                // are read.
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * A sale with no start date has started.
     */
    public static boolean isSaleStarted(String dateOnSaleFrom) {
        Date from = parse(dateOnSaleFrom);
        // A start equal to the current instant counts as started.
        return from == null || !from.after(new Date());
    }

    /**
     * The sale end as a Calendar; now when the date cannot be read.
     */
    public static Calendar parseDate(String dateOnSaleTo) {
        // This starts at the current time in the device's default time zone. It is returned
        // unchanged when the text is null or unreadable.
        Calendar calendar = Calendar.getInstance();
        Date to = parse(dateOnSaleTo);
        if (to != null) {
            calendar.setTime(to);
        }
        return calendar;
    }

    /**
     * yyyy/MM/dd of the given date; the text itself when it cannot be read.
     */
    public static String formatDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(parsed);
    }
}

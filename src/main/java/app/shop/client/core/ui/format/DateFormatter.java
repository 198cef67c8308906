package app.shop.client.core.ui.format;

import app.cart.SaleDateUtils;

/**
 * Formats the comment dates for display.
 */
public class DateFormatter {

    /**
     * Delegates entirely to SaleDateUtils.formatDate, so the output format is set there.
     */
    public static String format(String date) {
        return SaleDateUtils.formatDate(date);
    }
}

/*
 * Builds date and price text for display in the device's default locale, creating a fresh
 * formatter on each call.
 */
package com.ixvofen.pinreel.helpers;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for dates and prices shown to the user, in the device's locale.
 */
public class Format {

    /**
     * e.g. "Mon, Jan 12".
     */
    public static String formatDay(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(date);
    }

    /**
     * e.g. 19.89 and "USD" give "$19.89".
     */
    public static String formatPriceCurrency(float price, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217;
        // setCurrency keeps the locale's layout, so "EUR" under a US locale gives "€19.89".
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(price);
    }
}

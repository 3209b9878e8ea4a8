package com.ixrovio.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads amounts out of formatted prices.
 */
public class FinanceUtils {

    private FinanceUtils() {
    }

    /**
     * @return the first number matching regex in formattedPrice ("$29.97" -> 29.97; thousands
     * separators are dropped), or 0 when there is none
     */
    public static float findPrice(String formattedPrice, String regex) {
        if (formattedPrice == null || regex == null) {
            return 0f;
        }
        Matcher matcher = Pattern.compile(regex).matcher(formattedPrice);
        while (matcher.find()) {
            String number = matcher.group().replace(",", "");
            if (number.isEmpty()) {
                continue;
            }
            try {
                return Float.parseFloat(number);
            } catch (NumberFormatException ignored) {
                // try the next match
            }
        }
        return 0f;
    }
}

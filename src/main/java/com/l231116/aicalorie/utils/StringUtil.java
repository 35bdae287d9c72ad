package com.l231116.aicalorie.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 * Decimals are always written with '.', whatever the locale, because callers split and parse them.
 */
public class StringUtil {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * At most one decimal, trailing zeros dropped: 0.5 gives "0.5", 2.0 gives "2".
     */
    public static String formatFloat0(float value) {
        return format("0.#", value);
    }

    /**
     * Exactly one decimal: 70.31 gives "70.3", 2 gives "2.0".
     */
    public static String formatFloat1(float value) {
        return format("0.0", value);
    }

    /**
     * At most two decimals, trailing zeros dropped: 77.416 gives "77.42", 54 gives "54".
     */
    public static String formatFloat2(float value) {
        return format("0.##", value);
    }

    private static String format(String pattern, float value) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * The first number in the text, "." kept: "~450 Cal" gives "450", "14.5g" gives "14.5". "0"
     * when the text holds no digit.
     */
    public static String getNumberByStr(String str) {
        if (isEmpty(str)) {
            return "0";
        }
        Matcher matcher = NUMBER.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return "0";
    }

    /**
     * True for the digits 0 to 9.
     */
    public static boolean isNumeric(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * A new id for each call, sent with a request and kept to group its results.
     */
    public static String obtainOutlineId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

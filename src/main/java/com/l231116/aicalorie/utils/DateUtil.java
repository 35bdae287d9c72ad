/*
 * Converts calendar dates between separate year, month and day ints, a numeric yyyyMMdd long, and
 * short display strings. The long form zero-pads month and day to two digits, so for four-digit
 * years numeric order matches date order; isDayOfFuture and isDayOfPast rely on that when
 * comparing against getTodayDateLong. The display formatters split the long back into parts by
 * string position. Month and weekday numbers become text through formatMonth and formatWeek, which
 * read string resources from BaseApp.mContext, so that context must be set before any formatter
 * runs.
 */
package com.l231116.aicalorie.utils;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.http.HttpUtils;

import java.util.Calendar;

public class DateUtil {

    private static final String TAG = "DateUtil";

    private DateUtil() {}

    /**
     * 获取今天的日期型日期，格式为yyyyMMdd
     */
    public static long getTodayDateLong() {
        long dateLong;

        try {
            Calendar ca = Calendar.getInstance();
            int year = ca.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so add 1 to get the 1-12 month the rest of this class
            // expects.
            int month = ca.get(Calendar.MONTH) + 1;
            int day = ca.get(Calendar.DAY_OF_MONTH);

            String temp = String.valueOf(year);
            // Pad month and day to two digits so the string has a fixed width; for 5 March 2024
            // the steps give "2024", "202403", then "20240305".
            if(month < 10) {
                temp += "0";
            }

            temp += String.valueOf(month);
            if(day < 10) {
                temp += "0";
            }

            temp += String.valueOf(day);

            dateLong = Long.parseLong(temp);
        } catch (Exception e) {
            // Any failure yields 0 instead of throwing.
            return 0;
        }

        return dateLong;
    }

    /**
     * 将年月日转成日期型日期
     * 返回的日期格式为yyyyMMdd
     * @param year 年
     * @param month 月
     * @param day 日
     */
    public static long formatYMD2ymd(int year, int month, int day) {
        long dateLong;

        try {
            // Month is 1-based here, unlike Calendar; (2024, 3, 5) becomes "2024" + "03" + "05"
            // and parses to 20240305. Expects month 1-12 and day 1-31, since larger values add
            // digits and break the fixed width.
            String temp = String.valueOf(year);
            if(month < 10) {
                temp += "0" + month;
            } else {
                temp += month;
            }

            if(day < 10) {
                temp += "0" + day;
            } else {
                temp += day;
            }

            dateLong = Long.parseLong(temp);
        } catch (NumberFormatException e) {
            return 0;
        }

        return dateLong;
    }

    /**
     * 格式化日期-日，输出如：July 13 FRI (英文)
     */
    public static String formatDate(long date) {
        String strDate;
        String dateStr;

        try {
            dateStr = String.valueOf(date);

            // Digits are read by position, so the value must have at least eight digits in
            // yyyyMMdd order; anything shorter throws and ends in the empty-string return below.
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6));
            int day = Integer.parseInt(dateStr.substring(6, 8));

            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1; only the date fields matter here
            // because the time of day does not change the weekday.
            calendar.set(year, month - 1, day);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the numbering formatWeek switches
            // on; 20240713 gives 7, so the result is the Jul resource text, " 13 ", then the Sat
            // resource text.
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String strMonth = formatMonth(month);
            strDate = strMonth + " " + day;
            String strWeek = formatWeek(week);
            strDate = strDate + " " + strWeek;
        } catch (Exception e) {
            return "";
        }

        return strDate;
    }

    /**
     * 格式化日期-日，输出如：03/18
     */
    public static String formatDate2(long date) {
        String strDate = "";
        String strMonth = "";
        String strDate1 = "";
        String strDate2 = "";
        String dateStr;

        dateStr = String.valueOf(date);

        // Unlike formatDate there is no try block, so a value with fewer than eight digits throws
        // to the caller.
        int month = Integer.parseInt(dateStr.substring(4, 6));
        int day = Integer.parseInt(dateStr.substring(6, 8));

        // Both parts are zero-padded to two digits: 20240305 gives "03/05".
        if(month >= 10) {
            strMonth = String.valueOf(month);
        } else {
            strMonth  = "0" + month;
        }
        strDate1 = strMonth + "/";
        if(day >= 10) {
            strDate2 = String.valueOf(day);
        } else {
            strDate2 = "0" + day;
        }
        strDate = strDate1 + strDate2;

        return strDate;
    }

    /**
     * 格式化日期-日，输出如：Feb18,2024（中文为2024年Feb18）
     */
    public static String formatDate3(long date) {
        String strDate = "";
        String strMonth = "";
        String strDate1 = "";
        String dateStr;

        dateStr = String.valueOf(date);

        int year = Integer.parseInt(dateStr.substring(0, 4));
        int month = Integer.parseInt(dateStr.substring(4, 6));
        int day = Integer.parseInt(dateStr.substring(6, 8));

        strMonth = formatMonth(month);

        // The padded day is appended straight after the month text with no space, so 20240218
        // yields the Feb text followed by "18".
        if(day >= 10) {
            strDate1 = strMonth + day;
        } else {
            strDate1 = strMonth + "0" + day;
        }

        // The year goes first with a 年 suffix when HttpUtils reports the system language as "zh";
        // otherwise it follows a comma, as in the Feb text + "18,2024".
        if (HttpUtils.getSystemLanguage().equals("zh")) {
            strDate = year + "年" + strDate1;
        } else {
            strDate = strDate1 + "," + year;
        }

        return strDate;
    }

    /**
     * 格式化日期-日，输出如：May 25
     */
    public static String formatDate4(int day, int month) {
        String strDate = "";

        // Day is not zero-padded here, so 5 May gives the May text + " 5".
        strDate = formatMonth(month) + " " + day;

        return strDate;
    }

    /**
     * 将yyyy，MM，dd转换成yyyyMMdd
     */
    public static String formatDate5(int year, int month, int day) {
        String strDate;

        // Same padding as formatYMD2ymd, but returns the string without parsing, so no
        // number-format step can fail.
        strDate = String.valueOf(year);
        if(month < 10) {
            strDate += "0" + month;
        } else {
            strDate += month;
        }

        if(day < 10) {
            strDate += "0" + day;
        } else {
            strDate += day;
        }

        return strDate;
    }

    /**
     * 格式化日期-日，输出如：25, May
     */
    public static String formatDate6(int month, int day) {
        String strDate = "";

        // Day comes first, unpadded, followed by a comma and a space before the month text.
        strDate = day + ", " + formatMonth(month);

        return strDate;
    }

    /**
     * format month
     */
    public static String formatMonth(int month) {
        String strMonth = "";
        // Months outside 1-12 fall to default and return an empty string.
        switch (month) {
            case 1:
                strMonth = BaseApp.mContext.getString(R.string.Jan);
                break;

            case 2:
                strMonth = BaseApp.mContext.getString(R.string.Feb);
                break;

            case 3:
                strMonth = BaseApp.mContext.getString(R.string.Mar);
                break;

            case 4:
                strMonth = BaseApp.mContext.getString(R.string.Apr);
                break;

            case 5:
                strMonth = BaseApp.mContext.getString(R.string.May);
                break;

            case 6:
                strMonth = BaseApp.mContext.getString(R.string.Jun);
                break;

            case 7:
                strMonth = BaseApp.mContext.getString(R.string.Jul);
                break;

            case 8:
                strMonth = BaseApp.mContext.getString(R.string.Aug);
                break;

            case 9:
                strMonth = BaseApp.mContext.getString(R.string.Sept);
                break;

            case 10:
                strMonth = BaseApp.mContext.getString(R.string.Oct);
                break;

            case 11:
                strMonth = BaseApp.mContext.getString(R.string.Nov);
                break;

            case 12:
                strMonth = BaseApp.mContext.getString(R.string.Dec);
                break;

            default:
                break;
        }

        return strMonth;
    }

    /**
     * 格式化周
     */
    private static String formatWeek(int week) {
        String str = "";
        // Numbers follow Calendar.DAY_OF_WEEK, where 1 is Sunday; any other value returns an empty
        // string.
        switch (week) {
            case 1:
                str = BaseApp.mContext.getString(R.string.Sun);
                break;

            case 2:
                str = BaseApp.mContext.getString(R.string.Mon);
                break;

            case 3:
                str = BaseApp.mContext.getString(R.string.Tues);
                break;

            case 4:
                str = BaseApp.mContext.getString(R.string.Wed);
                break;

            case 5:
                str = BaseApp.mContext.getString(R.string.Thur);
                break;

            case 6:
                str = BaseApp.mContext.getString(R.string.Fri);
                break;

            case 7:
                str = BaseApp.mContext.getString(R.string.Sat);
                break;

            default:
                break;
        }

        return str;
    }

    /**
     * 获取时间戳
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 当前日期对于今天而言是否为未来的
     */
    public static boolean isDayOfFuture(int year, int month, int day) {
        boolean result = false;

        try {
            // Both sides are yyyyMMdd numbers, so a plain numeric comparison orders the dates; the
            // same day as today counts as neither future nor past.
            long date = formatYMD2ymd(year, month, day);
            if (date > getTodayDateLong()) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 当前日期对于今天而言是否为过去的
     */
    public static boolean isDayOfPast(int year, int month, int day) {
        boolean result = false;

        try {
            long date = formatYMD2ymd(year, month, day);
            // Mirror of isDayOfFuture with the comparison reversed, so today itself returns false
            // here too.
            if (date < getTodayDateLong()) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}

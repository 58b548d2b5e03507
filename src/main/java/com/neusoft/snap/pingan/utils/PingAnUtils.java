/*
 * Shared static helpers: a service base address read from system properties, formatting and
 * comparison of date and time strings, and format checks for passwords, mobile numbers, e-mail
 * addresses and two Chinese organization codes with their check characters. The methods keep no
 * state, and the date helpers build a new SimpleDateFormat on each call, so calls share no
 * formatter.
 */
package com.neusoft.snap.pingan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 项目、邀约等页面共用的地址、日期与输入校验
 */
public class PingAnUtils {

    /** 服务基地址，来自设置 nmaf.pinganUrl（缺省为 nmaf.baseUrl 下的 /pingan/） */
    public static String Url_PingAn = System.getProperty("nmaf.pinganUrl",
            System.getProperty("nmaf.baseUrl", "http://portal.example") + "/pingan/");
    /** 外部页面的 token 接口 */
    public static String URL_OUTSIDE_TOKEN = Url_PingAn + "outside/getToken";

    /** 本地配置的 SharedPreferences 名与屏幕高度的 key */
    public static final String PingAnShare = "PingAnShare";
    public static final String WindowHeight = "WindowHeight";

    /** 日期/时间框未选择时的文字 */
    public static final String UNSELECTED_TEXT = "请选择";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 接口返回的 code 是否表示成功 */
    public static boolean isNetSuccess(String code) {
        // Only the exact string "0" counts as success; null gives false.
        return "0".equals(code);
    }

    /** 今天，yyyy-MM-dd */
    public static String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /** 年、月（从 1 起）、日 -> yyyy-MM-dd */
    public static String ChangeDate(int year, int month, int day) {
        // Zero-pads each part, so (2015, 1, 5) gives 2015-01-05. The month is not shifted, so a
        // Calendar month needs 1 added first.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }

    /** later 不早于 earlier（yyyy-MM-dd） */
    public static boolean judgeDate(String later, String earlier) {
        // Equal dates pass, because compare returns 0 for them.
        return compare(later, earlier, DATE_FORMAT) >= 0;
    }

    /** 开始时间早于结束时间（HH:mm） */
    public static boolean judgeTime(String start, String end) {
        // Equal times fail: a start of 09:00 with an end of 09:00 is rejected.
        return compare(start, end, "HH:mm") < 0;
    }

    /**
     * Parses both strings with the same pattern and compares the resulting instants. A string that
     * does not parse throws IllegalArgumentException wrapping the ParseException, rather than
     * returning a result.
     */
    private static int compare(String a, String b, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return sdf.parse(a).compareTo(sdf.parse(b));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** 密码为 8 到 16 位的数字加字母 */
    public static boolean checkPsd(String psd) {
        // Needs at least one digit and one ASCII letter, no other characters, and 8 to 16
        // characters in all; a null argument throws.
        return psd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,16}$");
    }

    public static boolean isMobileNO(String mobile) {
        return mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean checkEmail(String email) {
        return email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /** 组织机构代码（GB 11714）：8 位本体码、-、校验码 */
    public static boolean isComapny(String code) {
        if (!code.matches("^[0-9A-Z]{8}-[0-9X]$")) {
            return false;
        }
        int[] weights = {3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            char c = code.charAt(i);
            // Digits count as their value and letters count from A=10. For 12345678 the weighted
            // sum is 201, 201 % 11 = 3, so the check is 8 and 12345678-8 passes.
            sum += (Character.isDigit(c) ? c - '0' : c - 'A' + 10) * weights[i];
        }
        int check = 11 - sum % 11;
        // A remainder of 1 gives check 10, written X; a remainder of 0 gives 11, written 0.
        char expected = check == 10 ? 'X' : (check == 11 ? '0' : (char) ('0' + check));
        return code.charAt(9) == expected;
    }

    /** 统一社会信用代码（GB 32100）：18 位，末位为校验码 */
    public static boolean isShehuiXinyong(String code) {
        String chars = "0123456789ABCDEFGHJKLMNPQRTUWXY";
        int[] weights = {1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28};
        if (code.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The position in the 31-character alphabet is the value. That alphabet leaves out I,
            // O, S, V and Z, and any character outside it, lowercase included, rejects the code.
            int value = chars.indexOf(code.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * weights[i];
        }
        // The outer % 31 turns a sum divisible by 31 into check 0. For 1 followed by sixteen zeros
        // the sum is 1 and the check is 30, so the last character must be Y.
        int check = (31 - sum % 31) % 31;
        return code.charAt(17) == chars.charAt(check);
    }
}

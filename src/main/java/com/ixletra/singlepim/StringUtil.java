/*
 * Stateless static string helpers: checks for CJK characters, numbers, emptiness and ASCII
 * letters, maps 1-27 to index letters, turns a seconds count into a relative-time label, and
 * replaces ASCII semicolons with the full-width form. None of the methods calls another.
 */
package com.ixletra.singlepim;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理类
 */
public class StringUtil {

    /**
     * 判断字符串是否有中文
     *
     * @param data 待处理的字符串
     * @return 是否有中文 true : 有中文 false ： 没有中文
     */
    public static boolean isChinese(String data) {
        // Looks for a character in the CJK Unified Ideographs block. Null input throws.
        return Pattern.compile("[\\u4e00-\\u9fff]").matcher(data).find();
    }

    /**
     * 判断字符串是否是数字
     *
     * @param data 字符串
     * @return true : 是 false : 否
     */
    public static boolean isDigit(String data) {
        // Accepts anything Long.valueOf parses, including a sign such as "-12"; null, empty text,
        // spaces and values beyond the long range return false.
        try {
            Long.valueOf(data);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 判断字符串是否空
     *
     * @param data 字符串
     * @return true : 是 false : 否
     */
    public static boolean isEmpty(String data) {
        // Only null and the zero-length string count as empty; "  " does not.
        return null == data || "".equals(data);
    }


    /**
     * Maps 1-26 to 'A'-'Z' by adding 64 (3 gives 'C'), 27 to "#", and any other value to the empty
     * string.
     */
    public static String numToValue(int num) {
        String value = "";
        if (num > 0 && num < 28) {
            if (num == 27) {
                value = "#";
            } else {
                value = String.valueOf((char) (num + 64));
            }
        }
        return value;
    }

    /**
     * 功能：判断字符串是否为数字
     *
     * @param text 字符串
     * @return true : 是 false : 否
     */
    public static boolean isNumeric(String text) {
        // '*' allows zero digits, so "" returns true; signs are rejected, and null throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(text);
        return isNum.matches();
    }


    /**
     * 转化timesteamp
     */

    static public String tranDate(long tmp) {
        // The value is taken as seconds, moved back by 8 * 3600 = 28800 seconds, formatted in the
        // default time zone, and its fields are read as amounts elapsed since 1970-01-01 00:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date d = new Date((tmp - 8 * 60 * 60) * 1000);
        String str = sdf.format(d);
        String[] split = str.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]);
        int day = Integer.parseInt(split[2]);
        int hour = Integer.parseInt(split[3]);
        int min = Integer.parseInt(split[4]);
        int ss = Integer.parseInt(split[5]);
        String className = "";

        // The first unit above its base wins. Example: if the shifted value formats as
        // 1970-01-02-01-00-00, year and month are at base, and day 2 gives "1天前"; a day of 7 or
        // more gives "一周前" before hours are checked.
        if (year > 1970) {
            className = (year - 1970) + "年前";
        } else if (month > 1) {
            className = (month - 1) + "个月前";
        } else if (day > 6) {
            className = "一周前";
        } else if (day > 1 && day < 7) {
            className = (day - 1) + "天前";
        } else if (hour > 0) {
            className = hour + "小时前";
        } else if (min > 0) {
            className = min + "分钟前";
        } else {
            className = ss + "秒前";
        }
        return className;
    }

    /**
     * ASCII letters only; accented and other non-ASCII letters return false.
     */
    public static boolean checkLetter(char letter) {
        if ((letter >= 'a' && letter <= 'z') || (letter >= 'A' && letter <= 'Z'))
            return true;
        else
            return false;
    }

    /**
     * 半角转全角
     *
     * @param QJstr 待转换的字符串
     * @return 转换后的字符串
     */
    public static final String half2Fullchange(String QJstr) {
        StringBuffer outStrBuf = new StringBuffer("");
        // Text without a semicolon is returned unchanged.
        if (QJstr.contains(";")) {
            String Tstr = "";
            byte[] b = null;
            for (int i = 0; i < QJstr.length(); i++) {
                Tstr = QJstr.substring(i, i + 1);
                // Only ';' is converted: its UTF-16LE bytes are 0x3B, 0x00; subtracting 32 gives
                // 0x1B and the high byte becomes 0xFF, so the result is U+FF1B, the full-width
                // semicolon.
                if (Tstr.equals(";")) {

                    // UTF-16LE is a charset every Java platform must support, so the catch is not
                    // expected to run.
                    try {
                        b = Tstr.getBytes("UTF-16LE");
                        if (b[1] == 0) {
                            b[0] -= 32;
                            b[1] = (byte) 0xFF;
                            outStrBuf.append(new String(b, "UTF-16LE"));
                        } else {
                            outStrBuf.append(Tstr);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    outStrBuf.append(Tstr);
                }
            }
        } else {
            return QJstr;
        }
        QJstr = outStrBuf.toString();
        return QJstr;
    }


}

package com.melrerex.util;

import java.nio.charset.Charset;

/**
 * First letters of the pinyin of Chinese text, for sorting and searching names by letter: each
 * common Chinese character (GB2312 level 1) gives the first letter of its pinyin, a Latin letter
 * gives itself, and any other character is kept as it is.
 */
public final class FirstLetterUtil {

    /** Where each letter's characters start in GB2312 level 1 (area * 100 + position); the last is its end. */
    private static final int[] SECTION_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
            'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    private static final Charset GB2312 = Charset.forName("GB2312");

    private FirstLetterUtil() {
    }

    /** The first letters of every character, upper case ("张三" gives "ZS"). */
    public static String getFirstLetter(String text) {
        return getAllFirstLeeter(text).toUpperCase();
    }

    /** The first letters of every character, lower case ("张三" gives "zs"); "" for null. */
    public static String getAllFirstLeeter(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(firstLetter(text.charAt(i)));
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toLowerCase(c);
        }
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}

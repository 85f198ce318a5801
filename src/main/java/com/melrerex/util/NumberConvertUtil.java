package com.melrerex.util;

/**
 * Numbers written in Chinese digits, as the event list shows months ("十二" for 12).
 */
public class NumberConvertUtil {

	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/** 0 to 99 in Chinese digits: 10 is "十", 12 "十二", 20 "二十", 35 "三十五". */
	public static String getChineseDigit(Integer number) {
		int n = number;
		if (n < 0 || n > 99) {
			throw new IllegalArgumentException("out of range: " + n);
		}
		if (n < 10) {
			return DIGITS[n];
		}
		int tens = n / 10;
		int ones = n % 10;
		return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
	}
}

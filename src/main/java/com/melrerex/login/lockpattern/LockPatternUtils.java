/*
 * Stores one gesture pattern as text in the default shared preferences and compares drawings with
 * it. Each cell becomes the number row * 3 + column, and the list is written in Arrays.toString
 * form, so cells (0,0), (1,1), (2,2) become "[0, 4, 8]". stringToPattern reads that form back into
 * cells.
 */
package com.melrerex.login.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternUtils {

	/**
	 * Static, so every instance shares the preferences of the last context passed to a
	 * constructor.
	 */
	private static Context            appContext;
	private static SharedPreferences  preferences;

	public LockPatternUtils(Context context) {
		appContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<>();

		final String trimmed = string.replace("[", "").replace("]", "").trim();
		// Text without numbers, such as "[]", gives an empty list.
		if (trimmed.isEmpty()) {
			return result;
		}
		final String[] parts = trimmed.split(",");
		for (int i = 0; i < parts.length; i++) {
			int b = Integer.parseInt(parts[i].trim());
			// Reads each number as row * 3 + column, so 5 gives row 1, column 2.
			result.add(LockPatternView.Cell.of(b / 3, b % 3));
		}
		return result;
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] result = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			result[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(result);
	}

	public void savePattern(List<LockPatternView.Cell> pattern) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lock_pwd", patternToString(pattern));
		editor.commit();
	}

	public String loadPattern() {
		return preferences.getString("lock_pwd", "");
	}

	/**
	 * @return -1 if no pattern is stored, 1 if the pattern matches, 0 otherwise
	 */
	public int comparePattern(List<LockPatternView.Cell> pattern) {
		String storePattern = loadPattern();
		if (storePattern.equals("") || storePattern.equals("[]")) {
			return -1;
		}
		return storePattern.equals(patternToString(pattern)) ? 1 : 0;
	}

	/**
	 * Stores the empty string from patternToString(null), which comparePattern reads as no stored
	 * pattern.
	 */
	public void clearPattern() {
		savePattern(null);
	}

}

/*
 * Stores a gesture pattern in the default SharedPreferences under "lock_pwd" and compares later
 * draws against it. serializePattern maps each cell to row * 3 + column and formats the result as
 * a byte array, parsePattern reverses that, and checkPattern compares serialized strings,
 * returning -1 when nothing or an empty pattern is stored. The Context and SharedPreferences are
 * static, so each new instance replaces them for every instance.
 */
package com.melrerex.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternUtils
{
	private static Context context ;

	private static SharedPreferences prefs ;

	public LockPatternUtils(Context context)
	{

		this.context = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	/**
	 * 将serializePattern保存的字符串转换成手势点
	 * 
	 * @param str
	 * @return 手势点列表
	 */
	public static List<LockPatternView.Cell> parsePattern(String str)
	{
		List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
		// Brackets are stripped before splitting, so "[0, 4, 8]" parses to the cells (0,0), (1,1)
		// and (2,2).
		String trimmed = str.replace("[", "").replace("]", "").trim();
		if (trimmed.isEmpty())
		{
			return pattern;
		}
		String[] list = trimmed.split(",");
		for (int i = 0; i < list.length; i++)
		{
			// A piece that is not an integer makes parseInt throw NumberFormatException.
			int pos = Integer.parseInt(list[i].trim());
			// Each number b becomes row b / 3 and column b % 3. For example, 5 gives row 1, column
			// 2.
			pattern.add(LockPatternView.Cell.of(pos / 3, pos % 3));
		}
		return pattern;
	}

	/**
	 * 将实体类密码转换成字符串密码
	 * 
	 * @param pattern
	 *            实体类密码
	 * @return 整型字符串密码
	 */
	public static String serializePattern(List<LockPatternView.Cell> pattern)
	{
		String patternValue = "";
		if (pattern == null)
		{
			return patternValue;
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++)
		{
			LockPatternView.Cell cell = pattern.get(i);
			// A diagonal from top left to bottom right gives [0, 4, 8] through Arrays.toString.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		patternValue = Arrays.toString(res);

		return patternValue;

	}

	/**
	 * 保存密码到preferences
	 * 
	 * @param pattern
	 */
	public void savePattern(List<LockPatternView.Cell> pattern)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lock_pwd", serializePattern(pattern));
		// commit writes synchronously, so a checkPattern right after sees the new value.
		editor.commit();
	}

	/**
	 * 获取存储密码
	 * 
	 * @return 字符串密码或者为空
	 */
	public String getSavedPattern()
	{
		return prefs.getString("lock_pwd", "");

	}

	/**
	 * 验证用户所画密码是否正确
	 * 
	 * @param pattern
	 * @return 验证结果
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern)
	{
		String savedPattern = getSavedPattern();
		if (savedPattern.equals("") || savedPattern.equals("[]"))
		{
			return -1;
		}
		// Any stored pattern that differs, including a longer or shorter one, gives 0.
		return savedPattern.equals(serializePattern(pattern)) ? 1 : 0;
	}

	/**
	 * 清除存储的密码
	 */
	public void clearPattern()
	{
		// Null serializes to the empty string, which checkPattern reports as -1.
		savePattern(null);
	}

}

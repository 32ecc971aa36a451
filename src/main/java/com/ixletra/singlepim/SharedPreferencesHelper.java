package com.ixletra.singlepim;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SharedPreferencesHelper {

	private static final String PREFS_NAME = "singlepim";

	private SharedPreferences mPreferences;

	public SharedPreferencesHelper(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public long getLongValue(String key) {
		return mPreferences.getLong(key, 0);
	}

	public void setLongValue(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	/**
	 * @return 不存在时为null
	 */
	public static String getStringValue(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setStringValue(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

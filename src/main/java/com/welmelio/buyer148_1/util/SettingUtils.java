/*
 * Wraps the private "settings" SharedPreferences file for string values. Every instance opens the
 * same file, so a value saved through one instance is read through another.
 */
package com.welmelio.buyer148_1.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置的保存与读取
 */
public class SettingUtils {
	private static final String NAME = "settings";
	private SharedPreferences sp;

	public SettingUtils(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void saveSetting(String key, String value) {
		// commit writes synchronously before returning, so a read right after sees the new value.
		sp.edit().putString(key, value).commit();
	}

	public String readSetting(String key, String defValue) {
		return sp.getString(key, defValue);
	}
}

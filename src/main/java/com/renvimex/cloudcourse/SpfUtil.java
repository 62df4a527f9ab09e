/*
 * Every read and write opens the same private preferences file through prefs. setValue picks the
 * typed put from the value's runtime type and commits. getValue picks the typed get from the
 * default's runtime type, so the default must be of the type that was stored.
 */
package com.renvimex.cloudcourse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in the one prefs file, MyApplication.SharedPreferencesFileName.
 * A value keeps its type: getValue answers the type of its default.
 */
public class SpfUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(MyApplication.SharedPreferencesFileName, Context.MODE_PRIVATE);
	}

	public static void setValue(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other type goes in as its string, e.g. a Double 1.5 is stored as "1.5". A null
			// value stores a null string, which removes the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously before returning, so a getValue right after sees the new
		// value.
		editor.commit();
	}

	public static Object getValue(Context context, String key, Object defaultValue) {
		SharedPreferences sp = prefs(context);
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// A null default falls through to here. A default of another type, such as a Double, fails
		// the String cast.
		return sp.getString(key, (String) defaultValue);
	}

	public static boolean containsKey(Context context, String key) {
		return prefs(context).contains(key);
	}
}

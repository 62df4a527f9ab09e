package com.renvimex.cloudcourse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's storage, kept in the prefs file that it is given.
 */
public class StorageManager {

	private SharedPreferences preferences;

	public StorageManager(Context context, String fileName) {
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}

/*
 * Thin wrapper over the private SharedPreferences file named "settings". It exposes only long
 * values, read with a default and written in the background.
 */
package org.calretro.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own values, kept in SharedPreferences.
 */
public class Settings {

	private SharedPreferences prefs;

	public Settings(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when the key was never set.
	 */
	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void setLong(String key, long value) {
		// apply writes to disk later, but the new value is visible to getLong at once.
		prefs.edit().putLong(key, value).apply();
	}
}

/*
 * Tells whether the device's Android API level is at least level.
 */
package org.calretro.dentist.util;

import android.os.Build;

public class Version {
	public static boolean isAboveOrEqual(int level) {
		return Build.VERSION.SDK_INT >= level;
	}
}

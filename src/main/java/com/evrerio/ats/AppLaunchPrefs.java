/*
 * Tracks in SharedPreferences whether an ATS request has yet succeeded on this install. The flag
 * reads true until markFirstLaunchDone stores false, and both methods use one preferences file
 * named from the package name plus a fixed suffix.
 */
package com.evrerio.ats;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerio.declared.PreDeclared;
import com.evrerio.utility.PhoneStateUtils;

class AppLaunchPrefs {
	
	
	static void markFirstLaunchDone(Context c) {
		SharedPreferences prefs = c.getSharedPreferences(
				getPrefsName(c), Context.MODE_PRIVATE); // 列出我們的存檔
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PreDeclared.appFirstLaunch, false);
		// commit blocks until the value is written to disk.
		editor.commit(); // 存檔
	}

	static boolean isFirstLaunch(Context c) {

		SharedPreferences prefs = c.getSharedPreferences(
				getPrefsName(c), Context.MODE_PRIVATE);

		// If the key was never stored, the default true means this is still the first launch.
		return prefs.getBoolean(PreDeclared.appFirstLaunch, true);
	}

	static String getPrefsName(Context c) {
		String packageName = PhoneStateUtils.getPackageName(c);
		return packageName + PreDeclared.atsName;
	}
}

package com.evrerio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The device facts the ATS request carries.
 */
public class PhoneStateUtils {

	/** The phone's IMEI, or "" where the app may not read it. */
	public static String getIMEI(Context context) {
		// Without READ_PHONE_STATE, getDeviceId throws. That and a null id both give "".
		try {
			String imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceName(Context context) {
		return Build.MODEL;
	}

	public static String getSdkOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The Wi-Fi MAC address as 12 upper-case hex digits. */
	public static String getWifiAddress(Context context) {
		// Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A missing address stays "".
		return getPureWifiAddress(context).replace(":", "").toUpperCase();
	}

	/** The Wi-Fi MAC address as the system gives it, or "". */
	public static String getPureWifiAddress(Context context) {
		// Uses the application context, so the Wi-Fi service does not hold on to an activity.
		String mac = ((WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress();
		return mac == null ? "" : mac;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** A random id made on first use and kept in the app's preferences. */
	public static String getOpenUDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid",
				Context.MODE_PRIVATE);
		// The id lasts until the app's data is cleared, and every later call returns the stored
		// value.
		String udid = prefs.getString("openudid", null);
		if (udid == null) {
			// 32 hex digits: a random UUID without its four hyphens.
			udid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so a call right after this one reads the same id.
			prefs.edit().putString("openudid", udid).commit();
		}
		return udid;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}

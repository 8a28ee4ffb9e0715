/*
 * Device identity and HTTP helpers for the SDK: device id, Wi-Fi MAC and IPv4 address, MD5 hex
 * digests, form encoding, a blocking URL fetch and a same-origin check. openUrl builds its form
 * with encodeUrl, which TalsaRen also uses for its pages' query strings.
 */
package com.talsaren.android;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class TalsaRenUtil {

	/**
	 * The phone's device id, or null where the app may not read it; callers then use the MAC
	 * address.
	 */
	public static String getLocalDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		return wifi(context).getConnectionInfo().getMacAddress();
	}

	public static String getLocalIpAddress(Context context) {
		int ip = wifi(context).getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
				+ (ip >>> 24);
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			// Signum 1 reads the digest as positive, and %032x pads leading zeros, so the result
			// is always 32 hex digits; any failure gives "".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Sends the Bundle's values as form parameters (in the query for GET, in the body otherwise)
	 * and returns the response body. A missing page throws FileNotFoundException. The last
	 * argument is reserved; callers pass "".
	 */
	public static String openUrl(String url, String method, Bundle params,
			String reserved) throws MalformedURLException, FileNotFoundException,
			IOException {
		// For GET the form goes in the query; any other method writes it as the body.
		String form = encodeUrl(params);
		boolean get = "GET".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + form
				: url).openConnection();
		// 30-second connect and read limits; a timeout arrives as an IOException.
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod(method);
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// A 404 makes getInputStream throw FileNotFoundException.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/** The Bundle's string values as application/x-www-form-urlencoded text. */
	static String encodeUrl(Bundle params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Order follows the Bundle's key set, which is not sorted; a non-string value gives null
		// from getString and is sent empty; e.g. "a b&c" becomes a+b%26c.
		for (String key : params.keySet()) {
			String value = params.getString(key);
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return form.toString();
	}

	/** Whether url has base's scheme, host and port. */
	static boolean sameOrigin(String url, String base) {
		// A null url never matches.
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url), server = Uri.parse(base);
		return server.getScheme().equals(page.getScheme())
				&& server.getEncodedAuthority().equals(page.getEncodedAuthority());
	}
}

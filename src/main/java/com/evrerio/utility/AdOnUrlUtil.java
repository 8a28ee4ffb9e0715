/*
 * Builds the ATS endpoint URL: first launches go to the goalAdConversion path and later ones to
 * goalAdActivation. Beta builds use a fixed host. Release builds prefix the host with text decoded
 * from the goal id.
 */
package com.evrerio.utility;

import com.evrerio.ats.AppConfig;

public class AdOnUrlUtil {

	public static String getAdReqUrl(String key, boolean isFirstLaunch) {
		String httpurl = "";
		String reqtype = "";
		if (AppConfig.isBeta()) {
			if (isFirstLaunch) {
				reqtype = "goalAdConversion";
				httpurl = "http://192.168.101.123:10001/api/api/" + reqtype;
			} else {
				reqtype = "goalAdActivation";
				httpurl = "http://192.168.101.123:10001/api/api/" + reqtype;
			}
		} else {

			if (isFirstLaunch) {
				reqtype = ".api.adnetwork.example/api/goalAdConversion";
				httpurl = decodeHostPrefix(key) + reqtype;
			} else {
				reqtype = ".api.adnetwork.example/api/goalAdActivation";
				httpurl = decodeHostPrefix(key) + reqtype;
			}
			httpurl = "http://" + httpurl;
		}
		return httpurl;
	}

	// the first four hex characters of the key encode the host prefix
	static String decodeHostPrefix(String key) {
		String result = "";
		String hexPrefix = "";
		boolean decode = true;
		try {
			hexPrefix = key.substring(0, 4);
			result = hexToText(hexPrefix);
			if (result == null)
				result = "";
		} catch (Exception e) {
			result = "";
			decode = false;
			e.printStackTrace();
		}

		if (!decode)
			result = "";

		return result;

	}

	/**
	 * Turns each pair of hex digits into one char, so four digits give two characters; input of
	 * odd length returns null.
	 */
	static String hexToText(String hex) {
		if (hex.length() % 2 == 0) {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < hex.length() - 1; i += 2) {
				result.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
			}
			return result.toString();
		}
		return null;
	}
}

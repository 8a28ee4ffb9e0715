package com.evrerio.utility;

/**
 * Base64 text for the ATS request body.
 */
public class Base64 {

	/**
	 * Decodes with DEFAULT flags, the same flags encodeToString uses when lineBreaks is true.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	/** lineBreaks splits the text into lines of 76 characters. */
	public static String encodeToString(byte[] data, boolean lineBreaks) {
		// NO_WRAP gives one unbroken line. DEFAULT also wraps at 76 characters and ends the text
		// with a newline.
		return android.util.Base64.encodeToString(data,
				lineBreaks ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}
}

package com.evrerio.ats;

/**
 * callback listener for VponAts class, the implementation caller have to take
 * care of each invoking method, maybe in instance of separate threads.
 * 
 */
public interface VponAtsListener {
	/**
	 * @param result
	 *            the successful message from server
	 */
	void onVponAtsSuccess(String result);

	/**
	 * @param message
	 *            the error message from server
	 */
	void onVponAtsFail(String message);

	/**
	 * @param message
	 *            any warning message
	 */
	void onVponAtsWarning(String message);

}

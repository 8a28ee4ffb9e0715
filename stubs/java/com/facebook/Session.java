/*
 * Stand-in for the Facebook SDK's Session (sign-in is not rebuilt here). It holds no account of
 * its own: it signs in the user that a test or run hands it with signIn, and otherwise reports
 * that nobody signed in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static String handedUserId;
	private static String handedToken;
	private static Session activeSession = new Session(null, null);

	final String userId;
	private final String accessToken;

	private Session(String userId, String accessToken) {
		this.userId = userId;
		this.accessToken = accessToken;
	}

	/** Hands the stand-in the user that the next openActiveSession signs in. */
	public static void signIn(String userId, String accessToken) {
		handedUserId = userId;
		handedToken = accessToken;
	}

	public static Session openActiveSession(Activity activity,
			boolean allowLoginUI, StatusCallback callback) {
		if (handedUserId == null) {
			activeSession = new Session(null, null);
			callback.call(activeSession, SessionState.CLOSED_LOGIN_FAILED,
					new FacebookException("nobody signed in"));
		} else {
			activeSession = new Session(handedUserId, handedToken);
			callback.call(activeSession, SessionState.OPENED, null);
		}
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return userId != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Always false here; the SDK's Session returns true when the result answers its own login
	 * request.
	 */
	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		activeSession = new Session(null, null);
	}
}

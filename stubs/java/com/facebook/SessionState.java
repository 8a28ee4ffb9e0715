/* Stand-in for the Facebook SDK's SessionState (sign-in is not rebuilt here). */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED
}

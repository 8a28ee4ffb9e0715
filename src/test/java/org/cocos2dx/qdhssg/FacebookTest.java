/*
 * Drives Facebook login and share through the login popup and through the TalsaRen SDK calls.
 * Session.signIn presets the Facebook user and token before each path; GameSupport leaves it at
 * null, which makes the popup's sign-in refuse. Outcomes are read from the libgame nativeLoginRet
 * line, the saved-account table, the /api/fregist request the server recorded, and the answer slot
 * the SDK listeners write to.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.talsaren.android.TalsaRen;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends GameSupport {

	/**
	 * One-element array so the anonymous listeners can store a response; null means no callback
	 * has arrived yet.
	 */
	private final String[] answer = new String[1];

	private Callable<Boolean> answered() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		};
	}

	@Test
	public void facebookLoginFromThePopupRegistersTheFacebookUser() throws Exception {
		Session.signIn("fb4242", "fbtoken");
		final PopupWindow popup = showLoginPopup();
		view(popup, "buluo_facebook_login").performClick();
		String login = nativeCall("nativeLoginRet");
		// The server hands out uid 1000, so the login code reads facebook_1000, and the timestamp
		// field is empty.
		assertEquals("nativeLoginRet uid=1000 code=facebook_1000 sign="
				+ TalsaRen.LOGIN_AUTH_TOKEN + " timestamp=", login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !popup.isShowing();
			}
		});
		assertEquals("fb4242", lastSavedAccount());
		assertEquals("fbtoken", server.lastRequest.get("/api/fregist").get("access_token"));
	}

	@Test
	public void refusedSignInKeepsThePopupAndLogsInNobody() throws Exception {
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_facebook_login").performClick();
		// Runs everything posted to the main thread, so the assertions see the end state rather
		// than a pending one.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isShowing());
		assertNull(lastSavedAccount());
		assertTrue(ShadowLog.getLogsForTag("libgame").isEmpty());
		assertFalse(server.lastRequest.containsKey("/api/fregist"));
	}

	@Test
	public void failedProfileRequestEndsLoginAndShareQuietly() throws Exception {
		// A user with no token: the test expects the profile request to fail, and both login and
		// share to end without answering.
		Session.signIn("fb4242", null);
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_facebook_login").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TalsaRen.mSpinner.isShowing());
		assertTrue(popup.isShowing());

		TalsaRen.FaceBook_Login(activity, new TalsaRen.FaceBook_LoginListener() {
			public void onComplete(String response) {
				answer[0] = response;
			}
		});
		// Share opens no dialog here, so the latest dialog is the same object before and after it.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertSame(shown, share());
		assertNull(answer[0]);
		assertNull(lastSavedAccount());
		assertFalse(server.lastRequest.containsKey("/api/fregist"));
	}

	@Test
	public void sdkLoginSavesTheAccountAndReportsTheServersAnswer() throws Exception {
		Session.signIn("fb77", "tok77");
		TalsaRen.FaceBook_Login(activity, new TalsaRen.FaceBook_LoginListener() {
			public void onComplete(String response) {
				answer[0] = response;
			}
		});
		waitFor(answered());
		JSONObject json = new JSONObject(answer[0]);
		assertEquals(0, json.getInt("code"));
		assertEquals("facebook_1000", json.getJSONObject("data").getString("user_name"));
		assertEquals("fb77", lastSavedAccount());
	}

	/**
	 * Clears the answer, starts a share and idles the main looper so the feed dialog gets built;
	 * returns the latest dialog, which is an older one if share opened none.
	 */
	private Dialog share() {
		answer[0] = null;
		TalsaRen.Facebook_share(activity, new TalsaRen.Facebook_shareListener() {
			public void onComplete(String response) {
				answer[0] = response;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ViewGroup buttons(Dialog dialog) {
		// The first child of the dialog's content view holds its buttons: index 0 publishes and
		// index 1 cancels.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void sdkShareReportsThePostIdOrACancel() throws Exception {
		Session.signIn("fb77", "tok77");
		Dialog feed = share();
		buttons(feed).getChildAt(0).performClick();
		// A publish answers with a numeric post id and dismisses the dialog.
		assertTrue(answer[0], answer[0].matches("[0-9]+"));
		assertFalse(feed.isShowing());

		buttons(share()).getChildAt(1).performClick();
		assertEquals("publish_canceled", answer[0]);

		// Cancelling the dialog itself reports publish_canceled, just as the cancel button does.
		share().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("publish_canceled", answer[0]);
	}
}

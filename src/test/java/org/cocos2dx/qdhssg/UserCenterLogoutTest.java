/*
 * Robolectric tests of the user center and logout flow. After a guest login, the user center page
 * must carry the server's user id, the sign and the chosen server id. After a Facebook login
 * followed by a guest login, logout must close the Facebook session and leave uid and sign empty
 * on the user center and payment pages. Two further tests check that switching account shows a
 * fresh login popup and that the logout result is passed on to the native game.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.talsaren_webview_purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterLogoutTest extends GameSupport {

	/**
	 * Runs the main looper's queued work first, so the page launch posted by a show call has
	 * happened. Each call then takes one started intent, so it must follow each show call in
	 * order.
	 */
	private Uri openedPage() {
		shadowOf(Looper.getMainLooper()).idle();
		android.content.Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(talsaren_webview_purchase.class.getName(), page.getComponent()
				.getClassName());
		return Uri.parse(page.getStringExtra("purchase_url"));
	}

	@Test
	public void userCenterOpensTheLoggedInUsersPageForTheServerSet() throws Exception {
		guestLogin();
		game.setServerAeraID(7);
		game.showUserCenter();
		Uri page = openedPage();
		// Only scheme, authority and path are compared, which leaves out the query string checked
		// next.
		assertEquals(server.url() + "/user/center", page.getScheme() + "://"
				+ page.getAuthority() + page.getPath());
		// The user id is expected to be "1000", the first id the test server hands out.
		assertEquals("1000", page.getQueryParameter("uid"));
		assertEquals(TalsaRen.LOGIN_AUTH_TOKEN, page.getQueryParameter("sign"));
		assertEquals("7", page.getQueryParameter("server_id"));

		final String[] closed = new String[1];
		TalsaRen.Web_Person_Center(activity, "7", new TalsaRen.Person_CenterListener() {
			public void oncomplete(int code, String data) {
				closed[0] = code + " " + data;
			}
		});
		// Imitates the page sending its close command; the user center listener gets the code and
		// the data joined by a space.
		TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");
		assertEquals("1 cmd_close", closed[0]);
	}

	@Test
	public void logoutDropsTheUserFromUserCenterAndPurchase() throws Exception {
		// Hands the Facebook stub a user, so the login below opens a session that logout must then
		// close.
		Session.signIn("fb1", "tok1");
		TalsaRen.FaceBook_Login(activity, new TalsaRen.FaceBook_LoginListener() {
			public void onComplete(String response) {
			}
		});
		guestLogin();
		game.gameLogout();
		assertFalse(Session.getActiveSession().isOpened());
		game.showUserCenter();
		// An empty string, not null, means the uid parameter is still sent but holds no user.
		assertEquals("", openedPage().getQueryParameter("uid"));
		game.showPayView("3", "s3", "r1", "gold60", "60 gold", 30f);
		Uri pay = openedPage();
		assertEquals("", pay.getQueryParameter("uid"));
		assertEquals("", pay.getQueryParameter("sign"));
	}

	@Test
	public void switchAccountShowsThePopupAgain() throws Exception {
		PopupWindow first = showLoginPopup();
		view(first, "btn_close").performClick();
		game.switchLoginView();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be newly shown, not the first one that was closed.
		assertNotSame(first, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void logoutResultReachesTheNativeGame() throws Exception {
		game.onLogoutRet();
		assertEquals("nativeLogoutRet", nativeCall("nativeLogoutRet"));
	}
}

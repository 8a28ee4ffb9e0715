/*
 * Exercises the login popup against the local GameServer: guest login, account register and login,
 * server refusals shown as toasts, a stopped server, page switching, and the forgotten-password
 * web page. A successful login shows as a nativeLoginRet line on the libgame log, a saved account
 * and the popup closing. The popup closes asynchronously, so tests wait for it.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.talsaren_webview_forget_pwd;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPopupTest extends GameSupport {

	private static Callable<Boolean> closed(final PopupWindow popup) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !popup.isShowing();
			}
		};
	}

	/**
	 * Compares only the latest toast, so each refusal is checked right after its own click.
	 */
	private static Callable<Boolean> toasted(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void guestRegisterLogsTheGuestIn() throws Exception {
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_fast_login").performClick();
		String login = nativeCall("nativeLoginRet");
		// The server hands out uid 1000, so a guest gets code guest_1000, and the timestamp field
		// is empty.
		assertEquals("nativeLoginRet uid=1000 code=guest_1000 sign="
				+ TalsaRen.LOGIN_AUTH_TOKEN + " timestamp=", login);
		waitFor(closed(popup));
		assertEquals("guest", lastSavedAccount());
		assertEquals("02:00:00:00:00:00", server.lastRequest.get("/api/fregist").get("mob_id"));
	}

	@Test
	public void accountRegisterThenLoginWithThatAccount() throws Exception {
		PopupWindow popup = accountPage("liubei", "peach");
		view(popup, "register").performClick();
		String registered = nativeCall("nativeLoginRet");
		// For an account login the code is the account name itself.
		assertTrue(registered, registered.startsWith("nativeLoginRet uid=1000 code=liubei sign="));
		waitFor(closed(popup));
		assertEquals("liubei", lastSavedAccount());

		// Clears the log so nativeCall finds the second login's line, not the first.
		ShadowLog.clear();
		popup = showLoginPopup();
		view(popup, "buluo_login").performClick();
		// The account page comes back filled with the saved account and password.
		assertEquals("liubei", ((EditText) view(popup, "login_account")).getText().toString());
		assertEquals("peach", ((EditText) view(popup, "login_password")).getText().toString());
		view(popup, "login").performClick();
		String login = nativeCall("nativeLoginRet");
		assertEquals("nativeLoginRet uid=1000 code=liubei sign=" + TalsaRen.LOGIN_AUTH_TOKEN
				+ " timestamp=", login);
		waitFor(closed(popup));
	}

	@Test
	public void refusedLoginOrRegisterToastsTheServersMessageAndKeepsThePopup() throws Exception {
		// Registers the account first, so the later attempts can clash with it.
		PopupWindow first = accountPage("liubei", "peach");
		view(first, "register").performClick();
		waitFor(closed(first));

		PopupWindow popup = accountPage("liubei", "plum");
		// A wrong password, a duplicate account and an unknown account each toast the server's
		// message and leave the popup open.
		view(popup, "login").performClick();
		waitFor(toasted("Wrong password"));
		view(popup, "register").performClick();
		waitFor(toasted("Account already exists"));
		((EditText) view(popup, "login_account")).setText("zhangfei");
		view(popup, "login").performClick();
		waitFor(toasted("Account does not exist"));
		assertTrue(popup.isShowing());
		// Only the first register saved an account.
		assertEquals("liubei", lastSavedAccount());
	}

	@Test
	public void everyLoginEndsTheSpinnerWhenTheServerIsDown() throws Exception {
		// With the server stopped every request fails; the Facebook user is preset so its button
		// also reaches a request.
		server.stop();
		Session.signIn("fb4242", "fbtoken");
		PopupWindow popup = accountPage("liubei", "peach");
		Callable<Boolean> spinnerGone = new Callable<Boolean>() {
			public Boolean call() {
				return !TalsaRen.mSpinner.isShowing();
			}
		};
		// Order matters: btn_back returns to the first page, where the guest and Facebook buttons
		// sit. Each click must leave the spinner hidden before the next one.
		for (String button : new String[] { "login", "register", "btn_back",
				"buluo_fast_login", "buluo_facebook_login" }) {
			view(popup, button).performClick();
			waitFor(spinnerGone);
		}
		assertTrue(popup.isShowing());
	}

	@Test
	public void popupPagesCloseAndSwitch() {
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_login").performClick();
		// Pages switch by visibility inside the same popup.
		assertFalse(view(popup, "buluo_fast_login").isShown());
		assertTrue(view(popup, "login").isShown());
		view(popup, "btn_back").performClick();
		assertTrue(view(popup, "buluo_fast_login").isShown());
		assertFalse(view(popup, "login").isShown());
		view(popup, "btn_close").performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void forgottenPasswordPageOpensAndBackAsksBeforeClosing() throws Exception {
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_login").performClick();
		view(popup, "forget_pwd").performClick();
		// The link starts a separate activity, which is then built from that intent as the host
		// would build it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(talsaren_webview_forget_pwd.class.getName(), started.getComponent()
				.getClassName());
		talsaren_webview_forget_pwd page = Robolectric.buildActivity(
				talsaren_webview_forget_pwd.class, started).setup().get();
		WebView wv = (WebView) page.findViewById(page.getResources().getIdentifier(
				"wv", "id", page.getPackageName()));
		assertEquals("https://p.service.example/service/findpwd", shadowOf(wv).getLastLoadedUrl());
		// After the web view reports a page outside the service, the bridge's doClose, called as
		// the page script would call it, no longer finishes the page.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://elsewhere.example/", null);
		Object bridge = shadowOf(wv).getJavascriptInterface("_script_2_java_");
		Method doClose = bridge.getClass().getDeclaredMethod("doClose");
		doClose.setAccessible(true);
		doClose.invoke(bridge);
		assertFalse(page.isFinishing());

		// Back first asks in an alert; only the positive button finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertFalse(page.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}
}

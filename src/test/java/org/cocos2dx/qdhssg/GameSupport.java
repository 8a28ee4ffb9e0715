/*
 * Before each test it sends Robolectric's log to standard output, starts a local GameServer and
 * publishes its URL in the talsaren.server property. It then clears the cached database helper and
 * the Facebook session and only then builds the game activity, since start-up takes the login URL
 * from that property. After each test the server stops. Helpers open the login popup, find popup
 * views by resource name, read the last saved account, and wait on the main looper for a condition
 * or a native log line.
 */
package org.cocos2dx.qdhssg;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.facebook.Session;
import com.galdeno.TalsaRen_dbHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.server.GameServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game-server stand-in and the game activity as the Android host would. */
public abstract class GameSupport {

	protected GameServer server;
	protected ActivityController<game> controller;
	protected game activity;

	@Before
	public void startGame() throws Exception {
		ShadowLog.stream = System.out;
		server = GameServer.start();
		System.setProperty("talsaren.server", server.url());
		// Dropping the cached helper keeps accounts saved by an earlier test from showing up.
		TalsaRen_dbHelper.instance = null;
		// No Facebook user, so sign-in is refused unless a test presets one.
		Session.signIn(null, null);
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(game.class).setup();
		activity = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void putMetaData(String key, String value) {
		// Edits the package's live meta-data, which the game's queries read on each call.
		shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
				.putString(key, value);
	}

	/** The login popup, as game.showLoginView shows it. */
	protected PopupWindow showLoginPopup() {
		game.showLoginView();
		// The popup is shown by posted work, so the looper must run before it can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the account page of a new popup and fills it in. */
	protected PopupWindow accountPage(String account, String password) {
		PopupWindow popup = showLoginPopup();
		view(popup, "buluo_login").performClick();
		((EditText) view(popup, "login_account")).setText(account);
		((EditText) view(popup, "login_password")).setText(password);
		return popup;
	}

	protected void guestLogin() throws Exception {
		view(showLoginPopup(), "buluo_fast_login").performClick();
		nativeCall("nativeLoginRet");
	}

	protected View view(PopupWindow popup, String id) {
		return popup.getContentView().findViewById(
				activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** The account saved last, or null. */
	protected static String lastSavedAccount() {
		Cursor cursor = TalsaRen.db.select_account_Cursor();
		// The last row the account query returns, or null when the table is empty.
		String account = cursor.moveToLast() ? cursor.getString(cursor
				.getColumnIndex("account")) : null;
		cursor.close();
		return account;
	}

	/** Runs the main looper until condition holds, while background threads answer. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms, about ten seconds; each round first runs posted main-thread
		// work, so results from background threads get delivered before the check.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the native game stand-in has logged a line starting with prefix. */
	protected static String nativeCall(final String prefix) throws Exception {
		final String[] line = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every round rescans the whole log and keeps the last matching line.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("libgame")) {
					if (item.msg.startsWith(prefix)) {
						line[0] = item.msg;
					}
				}
				return line[0] != null;
			}
		});
		return line[0];
	}
}

/*
 * Checks what the game activity does on its own once started: window flags, orientation and SDK
 * settings, and the two-press back-to-exit rule. It also covers local notifications scheduled
 * through AlarmManager, the embedded WebView with its file chooser, the loading-layer fade, and
 * query methods that read meta-data, package info and memory. Timed behavior is driven by
 * advancing the main looper's clock with idleFor.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.tw.sanguo.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.cocos2dx.extensions.NotifyAlarm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameSupport {

	/**
	 * Child of the activity's content frame by index: 0 is the web view container and 1 is the
	 * loading layer.
	 */
	private ViewGroup layer(int index) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(index);
	}

	@Test
	public void startBringsUpTheGameWithItsConfigAndTheSdk() {
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
				activity.getRequestedOrientation());
		ImageView logo = (ImageView) layer(1).getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The login URL is built on the server URL that GameSupport put into the talsaren.server
		// property before start-up.
		assertEquals("1", game.getSDKCode());
		assertEquals("10001", TalsaRen.GAME_ID);
		assertEquals("1", TalsaRen.UNION_ID);
		assertEquals(server.url() + "/api/login", TalsaRen.API_LOGIN_URL);
	}

	private void pressBack() {
		// A full press, down then up, counts as one back press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backPromptsThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
		// Killed-process records are static, so each exit test clears them first.
		ShadowProcess.clearKilledProcesses();
		pressBack();
		assertEquals("再按一次退出遊戲", ShadowToast.getTextOfLatestToast());
		// The first press also reaches the native side as a nativeClickExit log line, without
		// exiting.
		nativeCall("nativeClickExit");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		pressBack();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backAfterTwoSecondsPromptsAgain() throws Exception {
		ShadowProcess.clearKilledProcesses();
		pressBack();
		// Advancing the clock a full 2000 ms puts the second press outside the exit window, so it
		// prompts again instead of exiting, for two toasts in total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		pressBack();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void backExitsAtOnceWhenSdkStatusHasBit0x40() {
		ShadowProcess.clearKilledProcesses();
		// 64 is 0x40, so the status bit is set and back exits with no prompt; the meta-data is
		// read at the press itself.
		putMetaData("SDK_STATUS", "64");
		pressBack();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void localNotificationsFireAfterTheirDelayAndClearAllRemovesThem() {
		// Lets scheduled alarms fire as soon as the looper clock passes their trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		NotificationManager notifications = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Delays are in seconds; the boolean chooses whether the notification uses the default
		// sound.
		game.setLocalNotification(5, "Troops are ready", true);
		game.setLocalNotification(10, "The harvest is in", false);
		// At 4 s neither has fired; one more second reaches the 5 s notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, shadowOf(notifications).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Troops are ready", shown.get(0).tickerText);
		assertTrue((shown.get(0).defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(game.class.getName(), shadowOf(shown.get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// At 10 s the second notification appears, without the sound flag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shown = shadowOf(notifications).getAllNotifications();
		assertEquals(2, shown.size());
		assertEquals(0, shown.get(1).defaults & Notification.DEFAULT_SOUND);

		// clearAll removes shown notifications and also cancels the 60 s alarm that is still
		// pending.
		game.setLocalNotification(60, "Later", false);
		NotifyAlarm.clearAll(activity);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf((android.app.AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void webViewOpensAtItsPlaceLoadsTheUrlHandsOnFilesAndGoesAway() throws Exception {
		// Arguments are x, y, width and height; the view is added by posted work, hence the idle,
		// and x and y become the left and top margins.
		activity.displayWebView(10, 20, 300, 200);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) layer(0).getChildAt(0);
		LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(10, place.leftMargin);
		assertEquals(20, place.topMargin);
		assertEquals(300, place.width);
		assertEquals(200, place.height);
		activity.updateURL("http://127.0.0.1/notice");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());

		// Starts as Uri.EMPTY so a null written on cancel can be told apart from no call at all.
		final Uri[] picked = { Uri.EMPTY };
		ValueCallback<Uri> page = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked[0] = value;
			}
		};
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// The three-argument openFileChooser is looked up on the client's runtime class and
		// invoked by reflection, as the web view would call it.
		Method chooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class,
				String.class, String.class);
		chooser.setAccessible(true);
		chooser.invoke(chrome, page, "image/*", "");
		ShadowActivity.IntentForResult started = shadowOf(activity)
				.getNextStartedActivityForResult();
		// The chooser's activity uses request code 10028; an OK result hands its data Uri to the
		// page's callback, and a cancel hands null.
		assertEquals(10028, started.requestCode);
		Uri image = Uri.parse("content://media/external/images/1");
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(image));
		assertEquals(image, picked[0]);
		chooser.invoke(chrome, page, "image/*", "");
		shadowOf(activity).receiveResult(shadowOf(activity)
				.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);

		activity.removeWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, layer(0).getChildCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void closeLogoFadesTheLoadingLayerOutOnce() {
		ViewGroup loading = layer(1);
		activity.closeLogo();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(0, loading.getChildCount());
		activity.closeLogo();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void queriesAnswerFromMetaDataPackageMemoryAndInput() {
		// Each query reads meta-data at call time: SDK_TYPE absent gives 0 and 6 gives 10006;
		// language defaults to 1 and charge extra to the empty string.
		assertEquals(0, game.getSDKType());
		putMetaData("SDK_TYPE", "6");
		assertEquals(10006, game.getSDKType());
		assertEquals(0, game.getSDKStatus());
		assertEquals("", game.getSDKChargeExtra());
		putMetaData("SDK_CHARGE_EXTRA", "tw");
		assertEquals("tw", game.getSDKChargeExtra());
		assertEquals(1, game.getAeraLanguage());
		putMetaData("SDK_LANGUAGE", "2");
		assertEquals(2, game.getAeraLanguage());
		assertEquals("Sanguo", game.getApplicationName());
		assertEquals("1.0", activity.getAppVersionName());
		assertEquals("com.talsaren.tw.sanguo", game.staticGetPackageName());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 536870912 bytes divided by 1048576 gives 512, the megabyte figure getAvailMemory
		// reports.
		memory.availMem = 536870912L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		assertEquals(512, game.getAvailMemory());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", game.getMd5Value("abc"));
		// A serial is 32 lowercase hex characters, and two calls give different values.
		String serial = game.makeSerial();
		assertTrue(serial.matches("[0-9a-f]{32}"));
		assertNotEquals(serial, game.makeSerial());
		assertEquals(activity, game.getJavaActivity());
	}
}

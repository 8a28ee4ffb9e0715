/*
 * Checks that a login makes the game fetch ad settings from the local GameServer and pass each
 * network's values to the Google Play, Facebook, AppsFlyer and Chartboost SDK classes. It also
 * checks that a non-zero result code applies none of them. Each test puts settings on the server,
 * logs in, then waits for an info log line reading fail, which the tests take as the point after
 * which the settings have been handled.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.talsaren.android.utils.talsaren_Adstrack;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest extends GameSupport {

	/**
	 * One object per network; the keys and values here are the ones the assertions below read back
	 * from the SDK classes.
	 */
	private static final String SETTINGS = "{\"googleplay\":{\"key\":\"MIIBgoogle\"},"
			+ "\"vpon\":{\"GoalID\":\"8a808182-2f2e-4f3a-b8c4-0123456789ab\"},"
			+ "\"appsFlyer\":{\"DevKey\":\"afDevKey1\"},"
			+ "\"chartboost\":{\"AppId\":\"cbApp1\",\"AppSignature\":\"cbSig1\"},"
			+ "\"facebook\":{\"AppId\":\"fbApp1\",\"AppSecret\":\"fbSecret1\"}}";

	@Before
	public void forgetEarlierSettings() {
		// Static SDK fields survive between tests in one JVM; the null checks in the non-zero-code
		// test depend on this reset, which runs after GameSupport's before method.
		talsaren_Adstrack.google_play_key = null;
		talsaren_Adstrack.AppId_fb = null;
		AppsFlyerLib.sent.clear();
		AppEventsLogger.activatedAppIds.clear();
	}

	/**
	 * Scans Robolectric's captured log for tag and matches msg exactly; it serves both as a
	 * waitFor condition and, called directly, as a plain check.
	 */
	private static Callable<Boolean> logged(final String tag, final String msg) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					if (item.msg.equals(msg)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	@Test
	public void accountRegisterFetchesAdSettingsAndStartsTheNetworks() throws Exception {
		server.setAdSettings(0, SETTINGS);
		view(accountPage("guanyu", "blade"), "register").performClick();
		waitFor(logged("info", "fail"));
		// Registering sends action regist and a guest login sends autoregist; domain is the game
		// id 10001.
		assertEquals("regist", server.lastRequest.get("/ads/configuration").get("action"));
		assertEquals("10001", server.lastRequest.get("/ads/configuration").get("domain"));
		assertEquals("MIIBgoogle", talsaren_Adstrack.google_play_key);
		assertEquals("fbApp1", talsaren_Adstrack.AppId_fb);
		assertEquals("fbSecret1", talsaren_Adstrack.APPSecret_fb);
		assertTrue(AppsFlyerLib.sent.contains("key afDevKey1"));
		// AppsFlyerLib.sent records each call as text, here the dev key and then the package name.
		assertTrue(AppsFlyerLib.sent.contains("tracking com.talsaren.tw.sanguo"));
		Chartboost chartboost = Chartboost.sharedChartboost();
		assertEquals("cbApp1", chartboost.appId);
		assertEquals("cbSig1", chartboost.appSignature);
		assertSame(talsaren_Adstrack.chartBoostDelegate, chartboost.delegate);
		assertTrue(chartboost.sessionStarted);
		assertTrue(logged("ATS SDK error", "CONNECT_TO_SERVER_ERROR").call());
	}

	@Test
	public void resumeReportsTheFacebookAppFromTheSettings() throws Exception {
		controller.pause().resume();
		// With no Facebook app id known yet, resume activates nothing.
		assertTrue(AppEventsLogger.activatedAppIds.isEmpty());
		server.setAdSettings(0, SETTINGS);
		guestLogin();
		waitFor(logged("info", "fail"));
		assertEquals("autoregist", server.lastRequest.get("/ads/configuration").get("action"));
		controller.pause().resume();
		assertEquals("[fbApp1]", AppEventsLogger.activatedAppIds.toString());
	}

	@Test
	public void settingsWithANonZeroCodeChangeNothing() throws Exception {
		// Code 1 instead of 0: the game logs info_code:1 and leaves every field unset.
		server.setAdSettings(1, SETTINGS);
		guestLogin();
		waitFor(logged("info", "info_code:1"));
		assertNull(talsaren_Adstrack.google_play_key);
		assertNull(talsaren_Adstrack.AppId_fb);
		assertTrue(AppsFlyerLib.sent.isEmpty());
	}
}

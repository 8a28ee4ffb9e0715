/*
 * Runs VponAts.tracker under Robolectric, where the ad server cannot be reached, and records each
 * listener call as text. track polls up to 500 times at 10 ms, idling the main looper so posted
 * callbacks run, until a failure is heard.
 */
package com.evrerio.ats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VponAtsTest {

	private final List<String> heard = new ArrayList<String>();

	private final VponAtsListener listener = new VponAtsListener() {
		public void onVponAtsSuccess(String result) {
			heard.add("success " + result);
		}

		public void onVponAtsFail(String message) {
			heard.add("fail " + message);
		}

		public void onVponAtsWarning(String message) {
			heard.add("warning " + message);
		}
	};

	private void track(String goalId) throws Exception {
		heard.clear();
		Context context = RuntimeEnvironment.getApplication();
		new VponAts(context, goalId, listener).tracker();
		for (int i = 0; i < 500 && !heard.toString().contains("fail"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The launch still counts as first after a failed report.
		assertTrue(AppLaunchPrefs.isFirstLaunch(context));
	}

	@Test
	public void trackerWarnsOfAShortGoalIdAndFailsWithoutTheAdServer() throws Exception {
		track("short-goal");
		// A goal id of the wrong length draws a warning before the failure; a 36-character one
		// fails with -1002 alone.
		assertEquals("[warning The goalId length is not 36, please check adnetwork goalId,"
				+ " fail -1002]", heard.toString());
		track("8a808182-2f2e-4f3a-b8c4-0123456789ab");
		assertEquals("[fail -1002]", heard.toString());
	}
}

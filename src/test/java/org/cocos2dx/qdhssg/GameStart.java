/*
 * Starts the game activity through GameSupport and prints what came up: the server URL, the logo's
 * drawable id, the channel code, the exit prompt and the TalsaRen settings.
 */
package org.cocos2dx.qdhssg;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaren.android.TalsaRen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches game on the Robolectric host, with the game-server
 * stand-in on 127.0.0.1, and prints what came up. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart extends GameSupport {

	@Test
	public void start() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The loading layer is child 1 of the content frame, and its first child is the logo.
		ImageView logo = (ImageView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		// Only the down event is sent; it is enough to raise the exit prompt that is printed
		// below.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println();
		System.out.println("game is up on the Robolectric host; game server stand-in at "
				+ server.url());
		System.out.println("  loading layer shows the logo, drawable 0x"
				+ Integer.toHexString(shadowOf(logo.getDrawable()).getCreatedFromResId()));
		System.out.println("  channel id (assets/sourceid.dat): " + game.getSDKCode());
		System.out.println("  exit text (assets/gameconf.txt), shown at the first back press: "
				+ ShadowToast.getTextOfLatestToast());
		System.out.println("  TalsaRen initialised: APPID " + TalsaRen.GAME_ID + ", union id "
				+ TalsaRen.UNION_ID + ", login at " + TalsaRen.API_LOGIN_URL);
		System.out.println();
	}
}

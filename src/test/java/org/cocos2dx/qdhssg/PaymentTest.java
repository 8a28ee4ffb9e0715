/*
 * Covers paying from the game: the server's purchase page in a talsaren_webview_purchase activity,
 * and the calls its script makes on the _script_2_java_ bridge. It also covers the Google Play
 * in-app flows through IabHelper, the BillingService path, and the requests the server records
 * afterwards. Helpers open the page from the last started intent, report page loads to its
 * WebViewClient, invoke bridge methods reflectively, and end the store's buy page with a result
 * code. IabHelper.putProduct and grantPurchase set what the store offers and whether a buy
 * succeeds.
 */
package org.cocos2dx.qdhssg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen_googleInAppPurchasev3;
import com.talsaren.android.googleinapp.BillingService;
import com.talsaren.android.googleinapp.GoogleInAppPurchase;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.talsaren_webview_purchase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends GameSupport {

	/**
	 * Each listener call as code and message, in call order; it keeps filling across every page a
	 * test opens.
	 */
	private final List<String> results = new ArrayList<String>();

	private final TalsaRen.PurchaseListener recorder = new TalsaRen.PurchaseListener() {
		public void onComplete(int code, String msg) {
			results.add(code + " " + msg);
		}
	};

	/** Starts the pay page that the last startActivity asked for, as the host would. */
	private talsaren_webview_purchase openedPage() {
		// startActivity is posted, so the looper runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		talsaren_webview_purchase page = Robolectric.buildActivity(
				talsaren_webview_purchase.class, intent).setup().get();
		// Reporting the initial URL as loaded lets the page accept script calls, which it only
		// does while on the server's pages.
		pageLoads(page, shadowOf(webView(page)).getLastLoadedUrl());
		return page;
	}

	/** The page's web view reports that it loaded url. */
	private static void pageLoads(Activity page, String url) {
		WebView view = webView(page);
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	private talsaren_webview_purchase purchasePage() {
		// Item, pay_ext and server id, the same values the pay-view test finds in the page URL.
		TalsaRen.Purchase(activity, "gold60", "3|4|0", "3", recorder);
		return openedPage();
	}

	private static WebView webView(Activity page) {
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// The web view sits three levels under the content frame.
		return (WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0))
				.getChildAt(0);
	}

	/** Calls what the page's script would call on _script_2_java_. */
	private static void script(Activity page, String name, Object... args) throws Exception {
		Object bridge = shadowOf(webView(page)).getJavascriptInterface("_script_2_java_");
		// Every declared method called name is invoked with args; the looper then runs so finish
		// calls and dialogs take effect.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The store's buy page ends with resultCode; its result reaches the page. */
	private static void buyPageEnds(Activity page, int resultCode) {
		ShadowActivity.IntentForResult buy = shadowOf(page).getNextStartedActivityForResult();
		// The store's buy page is started for result with request code 10001; an empty intent
		// comes back with resultCode.
		assertEquals(10001, buy.requestCode);
		shadowOf(page).receiveResult(buy.intent, resultCode, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Callable<Boolean> serverGot(final String path) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return server.lastRequest.containsKey(path);
			}
		};
	}

	private static Callable<Boolean> finishing(final Activity page) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return page.isFinishing();
			}
		};
	}

	@Test
	public void payViewOpensTheServersPurchasePageForTheUser() throws Exception {
		guestLogin();
		// After a guest login, the page URL carries the item, pay_ext, server id, uid 1000 and the
		// login token as sign.
		game.showPayView("3", "s3", "r1", "gold60", "60 gold", 4.99f);
		talsaren_webview_purchase page = openedPage();
		Uri url = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
		assertEquals(server.url() + "/pay/index", url.getScheme() + "://" + url.getAuthority()
				+ url.getPath());
		assertEquals("gold60", url.getQueryParameter("item"));
		assertEquals("3|4|0", url.getQueryParameter("pay_ext"));
		assertEquals("3", url.getQueryParameter("server_id"));
		assertEquals("1000", url.getQueryParameter("uid"));
		assertEquals(TalsaRen.LOGIN_AUTH_TOKEN, url.getQueryParameter("sign"));
	}

	@Test
	public void pageScriptAndBackReachTheListener() throws Exception {
		talsaren_webview_purchase page = purchasePage();
		script(page, "doClose");
		assertTrue(page.isFinishing());

		page = purchasePage();
		// doFinish takes amount and currency and also sends both to AppsFlyer.
		script(page, "doFinish", new JSONObject().put("amount", "4.99").put("currency", "TWD"));
		assertTrue(page.isFinishing());
		assertTrue(AppsFlyerLib.sent.contains("currency TWD"));
		assertTrue(AppsFlyerLib.sent.contains("event purchase 4.99"));

		page = purchasePage();
		page.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the page; a second back with the positive button finishes it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isFinishing());
		page.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		// Close and back report code 1, finish reports code 0.
		assertEquals("[1 cmd_close, 0 cmd_finish, 1 onBackPressed]", results.toString());
	}

	@Test
	public void onlyTheServersPagesReachTheScript() throws Exception {
		talsaren_webview_purchase page = purchasePage();
		// Once an outside page loads, both script calls are ignored; loading a server page again
		// restores them.
		pageLoads(page, "http://pay.elsewhere.example/checkout");
		script(page, "doClose");
		script(page, "doFinish", new JSONObject().put("amount", "4.99").put("currency", "TWD"));
		assertFalse(page.isFinishing());
		assertTrue(results.isEmpty());

		pageLoads(page, server.url() + "/pay/return");
		script(page, "doClose");
		assertEquals("[1 cmd_close]", results.toString());
	}

	@Test
	public void unpaidGooglePlayPurchaseEndsInTheFailurePath() throws Exception {
		guestLogin();
		// The product exists but no purchase is granted, so the buy fails: the progress dialog
		// closes, a toast is shown, nothing reaches the server and the page stays open.
		IabHelper.putProduct("gold60", "TWD30.00");
		talsaren_webview_purchase page = purchasePage();
		script(page, "doGoogle", "gold60", "3", "ext1");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		buyPageEnds(page, Activity.RESULT_OK);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("获取商品数据失败,稍后再试!", ShadowToast.getTextOfLatestToast());
		assertFalse(server.lastRequest.containsKey("/pay/googleplayv3"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void grantedGooglePlayPurchaseIsConsumedProvisionedAndTracked() throws Exception {
		guestLogin();
		IabHelper.putProduct("gem100", "TWD90.00");
		// A granted purchase is provisioned through /pay/googleplayv3, and the price TWD90.00 is
		// tracked as currency TWD and event purchase 90.00.
		IabHelper.grantPurchase("gem100");
		talsaren_webview_purchase page = purchasePage();
		script(page, "doGoogle", "gem100", "3", "ext1");
		buyPageEnds(page, Activity.RESULT_OK);
		waitFor(finishing(page));
		assertEquals("gem100", server.lastRequest.get("/pay/googleplayv3").get("item"));
		assertEquals("1000", server.lastRequest.get("/pay/googleplayv3").get("uid"));
		assertEquals("ext1", server.lastRequest.get("/pay/googleplayv3").get("pay_ext"));
		assertTrue(AppsFlyerLib.sent.contains("currency TWD"));
		assertTrue(AppsFlyerLib.sent.contains("event purchase 90.00"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownedGooglePlayPurchaseIsConsumedBeforeAnyNewOne() throws Exception {
		guestLogin();
		IabHelper.putProduct("gem5", "TWD150.00");
		IabHelper.grantPurchase("gem5");
		talsaren_webview_purchase page = purchasePage();
		// A separate IabHelper buys gem5 first, so the item is already owned when the page's
		// doGoogle runs.
		IabHelper store = new IabHelper(page, "");
		store.launchPurchaseFlow(page, "gem5", 7, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			}
		}, "");
		// Takes the helper's own buy page off the started list so the loop below does not count
		// it.
		shadowOf(page).getNextStartedActivityForResult();
		store.handleActivityResult(7, Activity.RESULT_OK, null);
		script(page, "doGoogle", "gem5", "3", "ext1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppsFlyerLib.sent.contains("event purchase 150.00");
			}
		});
		assertEquals("gem5", server.lastRequest.get("/pay/googleplayv3").get("item"));
		// Any activity still started carries request code -1, so doGoogle opened no new buy page
		// with 10001 yet still provisioned gem5 and tracked 150.00.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(page)
				.getNextStartedActivityForResult()) != null;) {
			assertEquals(-1, started.requestCode);
		}
	}

	@Test
	public void standaloneGooglePlayPurchaseTellsItsListener() throws Exception {
		guestLogin();
		IabHelper.putProduct("gold60", "TWD30.00");
		final List<String> told = new ArrayList<String>();
		TalsaRen.googleInAppPurchasev3Listener listener = new TalsaRen.googleInAppPurchasev3Listener() {
			public void oncomplete(String response) {
				told.add(response);
			}
		};
		Activity host = purchasePage();
		// Without a granted purchase the listener gets the declined IabResult text, response 6,
		// and the host activity finishes.
		TalsaRen_googleInAppPurchasev3.googleInAppPurchasev3(host, "gold60", "ext", "3", listener);
		shadowOf(Looper.getMainLooper()).idle();
		buyPageEnds(host, Activity.RESULT_OK);
		assertEquals("[IabResult: Payment declined. (response: 6)]", told.toString());
		assertTrue(host.isFinishing());

		told.clear();
		// Once granted, the listener answers with JSON code 0 and the server records the item, so
		// the test waits for the answer.
		IabHelper.grantPurchase("gold60");
		host = purchasePage();
		TalsaRen_googleInAppPurchasev3.googleInAppPurchasev3(host, "gold60", "ext", "3", listener);
		shadowOf(Looper.getMainLooper()).idle();
		buyPageEnds(host, Activity.RESULT_OK);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !told.isEmpty();
			}
		});
		assertEquals(0, new JSONObject(told.get(0)).getInt("code"));
		assertEquals("gold60", server.lastRequest.get("/pay/googleplayv3").get("item"));
	}

	@Test
	public void marketPurchaseReachesGoogleIapFinishAndTheServer() throws Exception {
		guestLogin();
		// Without a granted purchase the call still returns true, but nothing reaches
		// /pay/googleplay.
		assertTrue(GoogleInAppPurchase.purchase(activity, "gold60", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.lastRequest.containsKey("/pay/googleplay"));

		BillingService.grantPurchase("gold60");
		assertTrue(GoogleInAppPurchase.purchase(activity, "gold60", "3"));
		waitFor(serverGot("/pay/googleplay"));
		// signedData is JSON whose first order holds the product id; server_id and uid travel
		// beside it.
		JSONObject order = new JSONObject(server.lastRequest.get("/pay/googleplay").get(
				"signedData")).getJSONArray("orders").getJSONObject(0);
		assertEquals("gold60", order.getString("productId"));
		assertEquals("3", server.lastRequest.get("/pay/googleplay").get("server_id"));
		assertEquals("1000", server.lastRequest.get("/pay/googleplay").get("uid"));
	}
}

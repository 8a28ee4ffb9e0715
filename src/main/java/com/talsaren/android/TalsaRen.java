/*
 * Keeps the SDK's session state in static fields and turns the game's calls into popups, web pages
 * and HTTP requests. init fills the identity fields and builds each endpoint URL from one server
 * base. Purchase and Web_Person_Center pack the user id, sign and game identity into a query
 * string for one web view activity. The four main-looper handlers let code on other threads
 * dismiss the spinner, show a toast, close the login popup or start an ad network, chosen by
 * msg.what. Cancel clears the user id and sign that userParams sends.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.evrerio.ats.VponAts;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.galdeno.TalsaRen_dbHelper;
import com.talsaren.android.googleinapp.GoogleInAppPurchase;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.utils.Talsaren_ExceptionUtil;
import com.talsaren.android.utils.talsaren_Adstrack;
import com.talsaren.android.utils.talsaren_RHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * The SDK's entry points. It extends TalsaRen_googleInAppPurchasev3 for the Google Play helper
 * they share (mHelper, verifyDeveloperPayload, ShowToast); requests go through
 * GoogleInAppPurchase.asyncRequest. init must run first: it keeps the game's activity and reads
 * the server's address from the system property "talsaren.server".
 */
public class TalsaRen extends TalsaRen_googleInAppPurchasev3 {

	/**
	 * Handed to the guest, Facebook, login and register click listeners built in Choose_Skin; this
	 * class never calls it itself.
	 */
	public interface Choose_SkinListener {
		void oncomplete(int code, String msg, String data);
	}

	/**
	 * Web_Person_Center wraps it in a PurchaseListener, so the page's answer arrives here as the
	 * same code and text.
	 */
	public interface Person_CenterListener {
		void oncomplete(int code, String data);
	}

	/**
	 * Cancel answers it at once with code 0 and data "logout".
	 */
	public interface Cancel_Listener {
		void oncomplete(int code, String data);
	}

	/**
	 * Answers a Purchase call with a result code and a message.
	 */
	public interface PurchaseListener {
		void onComplete(int code, String msg);
	}

	/**
	 * FaceBook_autoRegist passes the server's raw response text here.
	 */
	public interface FaceBook_LoginListener {
		void onComplete(String response);
	}

	public interface Facebook_shareListener {
		void onComplete(String response);
	}

	public interface googleInAppPurchasev3Listener {
		void oncomplete(String response);
	}

	/**
	 * Adds nothing to GoogleInAppPurchase.RequestListener; game code can implement it and pass it
	 * to asyncRequest, which hands it on unchanged.
	 */
	public interface RequestListener extends GoogleInAppPurchase.RequestListener {
	}

	private static final String TAG = "TalsaRen";

	public static final String ActionNameRegist = "regist";
	public static final String ActionNameAutoRegist = "autoregist";

	/**
	 * Set by init and sent by userParams as product_id.
	 */
	public static String GAME_ID = "";
	public static String UNION_ID = "";
	/**
	 * init does not set it; userParams sends it as child_union_id, so it goes out as "" until game
	 * code assigns it.
	 */
	public static String UNION_SUB_ID = "";
	public static String GAMECODE = "";
	public static String KEY = "";
	private static String LANGUAGE = "";
	/**
	 * Turns on IabHelper's debug logging in googleInAppPurchasev3.
	 */
	private static boolean DEBUG;

	/**
	 * userParams sends these two as uid and sign; Cancel resets both to "", so a page opened
	 * before login or after Cancel carries them empty.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String fb_user_id = "";
	public static String fb_token = "";
	public static String pay_currency = "";
	public static String pay_amount = "";
	/**
	 * Overwritten by each Purchase or Web_Person_Center call, so only the latest caller's listener
	 * is held.
	 */
	public static PurchaseListener PURCHASE_LISTENER;

	/**
	 * Empty until init; for a server base B, init makes this B/api/login, and the other URL fields
	 * follow the same pattern with their own paths.
	 */
	public static String API_LOGIN_URL = "";
	public static String API_REGIST_URL = "";
	public static String API_FREGIST_URL = "";
	public static String GOOGLEPLAYV3_CALLBACK_URL = "";
	public static String ADS_CONFIGURATION = "";
	private static String GOOGLEPLAY_CALLBACK_URL = "";
	private static String PURCHASE_URL = "";
	private static String PERSON_CENTER_URL = "";

	/**
	 * Created by init; Choose_Skin reads the last saved account from it.
	 */
	public static TalsaRen_dbHelper db;
	/**
	 * Built by init on init's context, so the dialog belongs to that activity.
	 */
	public static ProgressDialog mSpinner;
	/**
	 * The context from init; the handlers use it for toasts and to start the ad networks, so they
	 * rely on init having run.
	 */
	private static Context mContext;

	/** 1: the request has ended, dismiss the spinner. */
	public static Handler pd_handler = new Handler(Looper.getMainLooper()) {
		// Bound to the main looper, so a message sent from a network thread runs handleMessage on
		// the UI thread, where dialogs may be touched.
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			if (msg.what == 1) {
				mSpinner.dismiss();
			}
		}
	};

	/** 100: toast the server's message in msg.obj. */
	public static Handler Toast_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a String; another type makes the cast throw ClassCastException.
			if (msg.what == 100) {
				ShowToast(mContext, (String) msg.obj);
			}
		}
	};

	/** 1: logged in, close the login popup in msg.obj. */
	public static Handler fanxian_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the PopupWindow to close.
			if (msg.what == 1) {
				((PopupWindow) msg.obj).dismiss();
			}
		}
	};

	/** Starts the ad networks whose settings talsaren_Adstrack has read: 1 Vpon, 2 AppsFlyer, 3 Chartboost. */
	public static Handler ad_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each case reads its keys from talsaren_Adstrack when the message is handled, so
			// those fields must be filled before the message is sent.
			switch (msg.what) {
			case 1:
				// tracker() starts the Vpon request; its outcome goes to
				// talsaren_Adstrack.vponAtsListener.
				new VponAts(mContext, talsaren_Adstrack.goalId,
						talsaren_Adstrack.vponAtsListener).tracker();
				break;
			case 2:
				// The key is set before sendTracking, which reports with the application context.
				AppsFlyerLib.setAppsFlyerKey(talsaren_Adstrack.devKey);
				AppsFlyerLib.sendTracking(mContext.getApplicationContext());
				break;
			case 3:
				Chartboost chartboost = Chartboost.sharedChartboost();
				// onCreate registers the app id, signature and delegate before startSession opens
				// the session.
				chartboost.onCreate(mContext, talsaren_Adstrack.AppId,
						talsaren_Adstrack.AppSignature,
						talsaren_Adstrack.chartBoostDelegate);
				chartboost.startSession();
				break;
			// Unknown codes start nothing.
			default:
				break;
			}
		}
	};

	/**
	 * Stores the game's identity and debug flag, opens the database helper, prepares the shared
	 * spinner, then builds the endpoint URLs from the server base or the fixed default. A later
	 * call replaces all of these, mContext included.
	 */
	public static void init(Context context, String language, String gameId,
			String unionId, String gameCode, String key, boolean debug) {
		mContext = context;
		LANGUAGE = language;
		GAME_ID = gameId;
		UNION_ID = unionId;
		GAMECODE = gameCode;
		KEY = key;
		DEBUG = debug;
		db = TalsaRen_dbHelper.getInstance(context);
		mSpinner = new ProgressDialog(context);
		mSpinner.setMessage("Loading...");
		// Each path below starts with "/", so the base is expected without a trailing slash; a
		// base "B/" would give "B//api/login".
		String server = System.getProperty("talsaren.server",
				"http://p.service.example");
		API_LOGIN_URL = server + "/api/login";
		API_REGIST_URL = server + "/api/regist";
		API_FREGIST_URL = server + "/api/fregist";
		GOOGLEPLAYV3_CALLBACK_URL = server + "/pay/googleplayv3";
		GOOGLEPLAY_CALLBACK_URL = server + "/pay/googleplay";
		ADS_CONFIGURATION = server + "/ads/configuration";
		PURCHASE_URL = server + "/pay/index";
		PERSON_CENTER_URL = server + "/user/center";
	}

	/**
	 * The login popup: the first page offers guest, account and Facebook login; the account page
	 * shows the last saved account.
	 */
	public static void Choose_Skin(final Context context,
			Choose_SkinListener listener) {
		// context must be an Activity, or this cast throws ClassCastException; its window is the
		// popup's anchor.
		Activity activity = (Activity) context;
		// Layouts are looked up by name in the host app; both pages are inflated without a parent
		// and stacked in one FrameLayout.
		final View skin1 = activity.getLayoutInflater().inflate(
				talsaren_RHelper.getLayoutResIDByName(context,
						"talsaren_sanguomingjiang_skin1"), null);
		final View skin2 = activity.getLayoutInflater().inflate(
				talsaren_RHelper.getLayoutResIDByName(context,
						"talsaren_sanguomingjiang_skin2"), null);
		FrameLayout pages = new FrameLayout(context);
		pages.addView(skin1);
		pages.addView(skin2);
		// Only the first page shows at start.
		skin2.setVisibility(View.GONE);
		// The last argument makes the popup focusable, so the EditTexts on the second page can
		// take keyboard input; it covers the whole screen.
		final PopupWindow popup = new PopupWindow(pages,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		EditText account = (EditText) find(skin2, "login_account");
		EditText password = (EditText) find(skin2, "login_password");
		// Prefills the account page from the newest row: moveToLast picks the last row, and with
		// no saved account the fields stay empty. The cursor is closed once the values are in the
		// views.
		Cursor cursor = db.select_account_Cursor();
		if (cursor.moveToLast()) {
			account.setText(cursor.getString(cursor.getColumnIndex("account")));
			password.setText(cursor.getString(cursor.getColumnIndex("pwd")));
		}
		cursor.close();

		// One listener serves four buttons and tells them apart by comparing v with the views
		// found again by id.
		View.OnClickListener pageClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == find(skin1, "btn_close")) {
					popup.dismiss();
				} else if (v == find(skin2, "forget_pwd")) {
					context.startActivity(new Intent(context,
							talsaren_webview_forget_pwd.class));
				} else {
					// Reached only for buluo_login or btn_back: buluo_login switches to the
					// account page, btn_back goes back to the first page.
					boolean toAccount = v == find(skin1, "buluo_login");
					skin1.setVisibility(toAccount ? View.GONE : View.VISIBLE);
					skin2.setVisibility(toAccount ? View.VISIBLE : View.GONE);
				}
			}
		};
		find(skin1, "btn_close").setOnClickListener(pageClick);
		find(skin1, "buluo_login").setOnClickListener(pageClick);
		find(skin2, "btn_back").setOnClickListener(pageClick);
		find(skin2, "forget_pwd").setOnClickListener(pageClick);
		// The guest, Facebook, login and register buttons each get the popup and the caller's
		// listener.
		find(skin1, "buluo_fast_login").setOnClickListener(
				new FreeRegistClickListener(context, popup, listener));
		find(skin1, "buluo_facebook_login").setOnClickListener(
				new FacebookLoginClickListener(context, listener, popup));
		find(skin2, "login").setOnClickListener(
				new LoginClickListener(account, password, context, popup, listener));
		find(skin2, "register").setOnClickListener(
				new RegistClickListener(account, password, context, popup, listener));
		// Shown centred over the activity's decor view.
		popup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Resolves the id name in the host package and searches only inside page.
	 */
	private static View find(View page, String id) {
		return page.findViewById(talsaren_RHelper.getIdResIDByName(
				page.getContext(), id));
	}

	/** The server's person-centre page for the logged-in user, in the SDK's web view activity. */
	public static void Web_Person_Center(Context context, String serverId,
			final Person_CenterListener listener) {
		// Adapts the person-centre listener to the single PurchaseListener slot: code and msg pass
		// straight through.
		PURCHASE_LISTENER = new PurchaseListener() {
			@Override
			public void onComplete(int code, String msg) {
				listener.oncomplete(code, msg);
			}
		};
		Bundle params = userParams();
		params.putString("server_id", serverId);
		openPage(context, PERSON_CENTER_URL, params);
	}

	/** Ends the login: the user id and sign held here, and an open Facebook session. */
	public static void Cancel(Context context, Cancel_Listener listener) {
		// Clears the pair userParams sends, so pages opened afterwards carry an empty uid and
		// sign.
		LOGIN_AUTH_USERID = "";
		LOGIN_AUTH_TOKEN = "";
		// The Facebook session is closed and its token cleared only if it is open.
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			session.closeAndClearTokenInformation();
		}
		// The listener is answered before this method returns.
		listener.oncomplete(0, "logout");
	}

	/** The server's purchase page for the logged-in user; the page's script answers listener. */
	public static void Purchase(Context context, String item, String exinfo,
			String serverId, PurchaseListener listener) {
		// The listener is stored before the activity starts.
		PURCHASE_LISTENER = listener;
		Bundle params = userParams();
		params.putString("item", item);
		params.putString("pay_ext", exinfo);
		params.putString("server_id", serverId);
		openPage(context, PURCHASE_URL, params);
	}

	/**
	 * A fresh Bundle on each call, so each caller adds its own keys without affecting other
	 * requests; values are the statics at call time, e.g. uid "" before login.
	 */
	private static Bundle userParams() {
		Bundle params = new Bundle();
		params.putString("uid", LOGIN_AUTH_USERID);
		params.putString("sign", LOGIN_AUTH_TOKEN);
		params.putString("product_id", GAME_ID);
		params.putString("union_id", UNION_ID);
		params.putString("child_union_id", UNION_SUB_ID);
		params.putString("game_code", GAMECODE);
		params.putString("lang", LANGUAGE);
		return params;
	}

	/**
	 * Both pages use the same web view activity, which gets the full URL in the extra
	 * purchase_url; parameters go into the query, e.g. item "a b" becomes item=a+b.
	 */
	private static void openPage(Context context, String url, Bundle params) {
		try {
			Intent intent = new Intent(context, talsaren_webview_purchase.class);
			intent.putExtra("purchase_url", url + "?" + TalsaRenUtil.encodeUrl(params));
			context.startActivity(intent);
		} catch (IOException e) {
			Talsaren_ExceptionUtil.handle(e);
		}
	}

	/** Reports the app to Facebook's ad tracking once the server has named its Facebook app. */
	public static void lemonFacebookAd(Context context) {
		// Does nothing until AppId_fb is non-null.
		if (talsaren_Adstrack.AppId_fb != null) {
			AppEventsLogger.activateApp(context, talsaren_Adstrack.AppId_fb);
		}
	}

	/** Google Play purchase from the pay page: setup, inventory, purchase or consume, provision. */
	public static void googleInAppPurchasev3(final Context context,
			final String productId, final String serverId, final String pay_ext) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// context must be an Activity; this runs on its UI thread, where the dialog can be
				// shown, and the spinner goes to the setup listener.
				ProgressDialog mSpinner_googleplay = new ProgressDialog(context);
				mSpinner_googleplay.setMessage("Loading...");
				mSpinner_googleplay.show();
				// Replaces the shared mHelper from the superclass with a new helper keyed by the
				// Play public key in talsaren_Adstrack.
				mHelper = new IabHelper(context, talsaren_Adstrack.google_play_key);
				mHelper.enableDebugLogging(DEBUG);
				// Setup answers later; PurchaseSetupListener carries the product, spinner, server
				// id and pay_ext into the next steps.
				mHelper.startSetup(new PurchaseSetupListener(productId,
						mSpinner_googleplay, context, pay_ext, serverId));
			}
		});
	}

	/** Market purchase done: the signed order goes to the game server. */
	public static void googleIAPFinish(String signedData, String signature,
			String serverId) {
		// The same user fields as the pages, plus the Play order and its signature, posted to the
		// Google Play callback URL.
		Bundle params = userParams();
		params.putString("server_id", serverId);
		params.putString("signedData", signedData);
		params.putString("signature", signature);
		asyncRequest(GOOGLEPLAY_CALLBACK_URL, params, "POST",
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						// The response is only logged; nothing reports the outcome to the game.
						Log.d(TAG, "googleIAPFinish: " + response);
					}

					@Override
					public void onIOException(IOException e) {
						// Each failure is only logged.
						Talsaren_ExceptionUtil.handle(e);
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
						Talsaren_ExceptionUtil.handle(e);
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
						Talsaren_ExceptionUtil.handle(e);
					}
				});
	}

	/** The SDK's Facebook login: signs in, saves the account and registers it. */
	public static void FaceBook_Login(Context context,
			FaceBook_LoginListener listener) {
		// context must be an Activity; true lets the Facebook SDK show its login UI.
		Session.openActiveSession((Activity) context, true, new FacebookLoginCallback(
				context, listener));
	}

	/** Fast register of a Facebook user; listener gets the server's answer. */
	public static void FaceBook_autoRegist(Context context, String user_id,
			String access_token, final FaceBook_LoginListener listener) {
		// Only onComplete forwards; the three exception callbacks do nothing, so listener is not
		// called when the request fails.
		FacebookUserCallback.FaceBook_autoRegist(context, user_id, access_token,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						listener.onComplete(response);
					}

					@Override
					public void onIOException(IOException e) {
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e) {
					}

					@Override
					public void onMalformedURLException(MalformedURLException e) {
					}
				});
	}

	/** The SDK's Facebook share: signs in, then offers the feed dialog. */
	public static void Facebook_share(Context context,
			Facebook_shareListener listener) {
		Session.openActiveSession((Activity) context, true, new FacebookShareCallback(
				context, listener));
	}

	/**
	 * Passes straight through, so the listener gets exactly the callbacks GoogleInAppPurchase
	 * gives.
	 */
	public static void asyncRequest(String requestUrl, Bundle parameters,
			String httpMethod, RequestListener requestListener) {
		GoogleInAppPurchase.asyncRequest(requestUrl, parameters, httpMethod,
				requestListener);
	}
}

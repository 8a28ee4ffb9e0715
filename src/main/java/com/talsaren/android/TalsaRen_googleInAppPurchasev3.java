/*
 * Runs a Google Play in-app purchase of one product and reports it to the game server.
 * googleInAppPurchasev3 creates a new IabHelper in the static mHelper and then chains asynchronous
 * callbacks: setup, then an inventory query for productId, then either consuming a purchase
 * already owned or launching the purchase flow and consuming its result. After each successful
 * consumption, the purchase details and the session identifiers held in TalsaRen are posted to
 * GOOGLEPLAYV3_CALLBACK_URL. Setup, query and purchase failures go to the caller's listener as the
 * IabResult text and finish the hosting activity, so the context passed in must be an Activity.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Inventory;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.Talsaren_LogUtil;
import com.talsaren.android.utils.talsaren_Adstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 谷歌支付接口V3版
 * 
 */
public class TalsaRen_googleInAppPurchasev3 extends Activity {

	private static final String TAG = "TalsaRen";

	/**
	 * Shared by every callback in the chain and replaced by each call to googleInAppPurchasev3;
	 * each callback returns early when it is null.
	 */
	public static IabHelper mHelper;

	/**
	 * 谷歌支付逻辑处理
	 * 
	 * @param googleplayv3Listener
	 *            回调监听
	 */
	public static void googleInAppPurchasev3(final Context context,
			final String productId, final String pay_ext,
			final String serverId,
			final TalsaRen.googleInAppPurchasev3Listener googleplayv3Listener) {

		// The method returns as soon as setup has been started, and results arrive later through
		// googleplayv3Listener. The catch only logs, so an exception here gives the listener no
		// call.
		try {
			// create the helper, passing it our context and the public key to
			// verify signatures with
			Log.d(TAG, "Creating IAB helper." + productId);
			mHelper = new IabHelper(context,
					talsaren_Adstrack.google_play_key);

			Talsaren_LogUtil.i("TalsaRen", "google_play_key:"
					+ talsaren_Adstrack.google_play_key);

			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(true);
			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			Log.d(TAG, "Starting setup.");
			// Every later step runs inside this callback and stays nested, because each step needs
			// the result of the asynchronous step before it.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished." + productId);

					// On setup failure the listener receives the IabResult as a string ("" +
					// result), and the context is cast to Activity and finished, so a non-Activity
					// context throws ClassCastException at this point.
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.

						googleplayv3Listener.oncomplete("" + result);

						((Activity) context).finish();

						Log.d(TAG, "Problem setting up in-app billing:"
								+ result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d(TAG, "Setup successful. Querying inventory."
							+ productId);
					// Only productId is asked for, with details requested (the true argument), so
					// the inventory holds the SkuDetails that the price lookup below reads.
					ArrayList<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(productId);
					mHelper.queryInventoryAsync(true, additionalSkuList,
							new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {
									Log.d(TAG,
											"Query inventory finished."
													+ productId);

									// Have we been disposed of in the meantime?
									// If so, quit.
									if (mHelper == null)
										return;

									// A failed query is handled like a failed setup: the listener
									// gets the result text and the activity is closed.
									if (result.isFailure()) {

										Log.d(TAG,
												"Query inventory finished."
														+ productId + ",data"
														+ result);

										googleplayv3Listener
												.oncomplete("" + result);

										((Activity) context).finish();
									}

									else {
										Log.d(TAG,
												"Query inventory was successful--."
														+ productId);

										/**
										 * 判断是否已有商品
										 */
										Purchase myPurchase = inventory.getPurchase(productId);
										// The price is only logged; the server report sends
										// pay_amount and pay_currency as empty strings.
										String myPurchasePrice = inventory.getSkuDetails(productId).getPrice();
										Log.d(TAG,
												"Query inventory was successful myPurchase====="
														+ myPurchasePrice);
										// A purchase of productId already in the inventory is
										// consumed and reported instead of buying again. In this
										// path the server request is the only outcome: the
										// caller's listener is not called and the activity is not
										// finished.
										if (myPurchase != null
												&& verifyDeveloperPayload(myPurchase)) {

											// The purchase handed to consumeAsync is looked up
											// from the inventory again; it is the same one held in
											// myPurchase.
											mHelper.consumeAsync(
													inventory
															.getPurchase(productId),
													new IabHelper.OnConsumeFinishedListener() {
														public void onConsumeFinished(
																Purchase purchase,
																IabResult result) {
															Log.d(TAG,
																	"Consumption finished. Purchase: "
																			+ purchase
																			+ ", result: "
																			+ result);

															// if we were
															// disposed of in
															// the meantime,
															// quit.
															if (mHelper == null)
																return;

															if (result
																	.isSuccess()) {
																Log.d(TAG,
																		"Consumption successful. Provisioning.");

																// The report joins session values kept in TalsaRen's
																// static fields with the purchase's SKU, package
																// name, order id and token; sign carries the login
																// token. The purchase-flow path below builds the
																// same keys.
																Bundle parameters = new Bundle();
																parameters.putString(
																		"uid",
																		TalsaRen.LOGIN_AUTH_USERID);
																parameters
																		.putString(
																				"product_id",
																				TalsaRen.GAME_ID);
																parameters
																		.putString(
																				"union_id",
																				TalsaRen.UNION_ID);
																parameters
																		.putString(
																				"child_union_id",
																				TalsaRen.UNION_SUB_ID);
																parameters
																		.putString(
																				"game_code",
																				TalsaRen.GAMECODE);

																parameters
																		.putString(
																				"v",
																				"Android1.0.2");
																parameters
																		.putString(
																				"sign",
																				TalsaRen.LOGIN_AUTH_TOKEN);
																parameters
																		.putString(
																				"pay_ext",
																				pay_ext);
																parameters
																		.putString(
																				"cid",
																				"13");
																parameters
																		.putString(
																				"pay_amount",
																				"");
																parameters
																		.putString(
																				"pay_currency",
																				"");
																parameters
																		.putString(
																				"server_id",
																				serverId);

																parameters
																		.putString(
																				"item",
																				purchase.getSku());
																parameters
																		.putString(
																				"package_name",
																				purchase.getPackageName());
																parameters
																		.putString(
																				"orderId",
																				purchase.getOrderId());
																parameters
																		.putString(
																				"token",
																				purchase.getToken());

																// The reply is parsed only for logging: code and
																// message are read from its JSON, and a parse
																// failure is ignored.
																TalsaRen.asyncRequest(
																		TalsaRen.GOOGLEPLAYV3_CALLBACK_URL,
																		parameters,
																		"POST",
																		new TalsaRen.RequestListener() {

																			@Override
																			public void onComplete(
																					String response) {

																				Log.d(TAG,
																						"Response msg ==========================>>"
																								+ response);

																				try {
																					JSONObject json = new JSONObject(
																							response);
																					String code = json
																							.getString("code");
																					String message = json
																							.getString("message");
																					Log.d(TAG,
																							code);
																					Log.d(TAG,
																							message);
																				} catch (Exception e) {
																				}

																			}

																			@Override
																			public void onIOException(
																					IOException ex) {

																			}

																			@Override
																			public void onFileNotFoundException(
																					FileNotFoundException ex) {

																			}

																			@Override
																			public void onMalformedURLException(
																					MalformedURLException ex) {

																			}
																		});

															} else {
																Log.d(TAG,
																		"Consumption error.");

															}
															Log.d(TAG,
																	"End consumption flow.");
														}
													});

										}

										// This is checked separately from the branch above, so
										// when a purchase is already owned the purchase flow is
										// never launched.
										if (myPurchase == null) {

											// Starts the Play purchase screen from the hosting
											// activity, with 10001 as the request code given to
											// the helper.
											mHelper.launchPurchaseFlow(
													(Activity) context,
													productId,
													10001,
													new IabHelper.OnIabPurchaseFinishedListener() {
														public void onIabPurchaseFinished(
																IabResult result,
																Purchase purchase) {
															Log.d(TAG,
																	"Purchase finished: "
																			+ result
																			+ ", purchase: "
																			+ purchase);

															// if we were
															// disposed of in
															// the meantime,
															// quit.
															if (mHelper == null)
																return;

															// A failed purchase reports the result text to the
															// listener, shows a toast, and closes the activity.
															if (result
																	.isFailure()) {

																googleplayv3Listener
																		.oncomplete(""
																				+ result);

																ShowToast(
																		context,
																		"获取商品数据失败,稍后再试!");
																((Activity) context)
																		.finish();
																return;
															}

															// Cannot reject anything, because
															// verifyDeveloperPayload returns true for every
															// purchase.
															if (!verifyDeveloperPayload(purchase)) {

																((Activity) context)
																		.finish();
																return;
															}

															Log.d(TAG, "sku:"
																	+ purchase
																			.getSku());
															Log.d(TAG,
																	"Purchase successful.");

															// Only a purchase of the requested SKU is consumed
															// and reported. For any other SKU the flow ends
															// here: the listener is not called and the activity
															// stays open.
															if (purchase
																	.getSku()
																	.equals(productId)) {

																Log.d(TAG,
																		"Purchase. Starting consumption.");
																mHelper.consumeAsync(
																		purchase,
																		new IabHelper.OnConsumeFinishedListener() {
																			public void onConsumeFinished(
																					Purchase purchase,
																					IabResult result) {
																				Log.d(TAG,
																						"Consumption finished. Purchase: "
																								+ purchase
																								+ ", result: "
																								+ result);

																				// if
																				// we
																				// were
																				// disposed
																				// of
																				// in
																				// the
																				// meantime,
																				// quit.
																				if (mHelper == null)
																					return;

																				// Unlike the owned-purchase path, the activity is
																				// finished before the report is sent, and the
																				// listener later receives the server's raw response.
																				if (result
																						.isSuccess()) {
																					Log.d(TAG,
																							"Consumption successful. Provisioning.");
																					((Activity) context)
																							.finish();

																					Bundle parameters = new Bundle();
																					parameters
																							.putString(
																									"uid",
																									TalsaRen.LOGIN_AUTH_USERID);
																					parameters
																							.putString(
																									"product_id",
																									TalsaRen.GAME_ID);
																					parameters
																							.putString(
																									"union_id",
																									TalsaRen.UNION_ID);
																					parameters
																							.putString(
																									"child_union_id",
																									TalsaRen.UNION_SUB_ID);
																					parameters
																							.putString(
																									"game_code",
																									TalsaRen.GAMECODE);

																					parameters
																							.putString(
																									"v",
																									"Android1.0.2");
																					parameters
																							.putString(
																									"sign",
																									TalsaRen.LOGIN_AUTH_TOKEN);
																					parameters
																							.putString(
																									"pay_ext",
																									pay_ext);
																					parameters
																							.putString(
																									"cid",
																									"13");
																					parameters
																							.putString(
																									"pay_amount",
																									"");
																					parameters
																							.putString(
																									"pay_currency",
																									"");
																					parameters
																							.putString(
																									"server_id",
																									serverId);

																					parameters
																							.putString(
																									"item",
																									purchase.getSku());
																					parameters
																							.putString(
																									"package_name",
																									purchase.getPackageName());
																					parameters
																							.putString(
																									"orderId",
																									purchase.getOrderId());
																					parameters
																							.putString(
																									"token",
																									purchase.getToken());

																					TalsaRen.asyncRequest(
																							TalsaRen.GOOGLEPLAYV3_CALLBACK_URL,
																							parameters,
																							"POST",
																							new TalsaRen.RequestListener() {

																								@Override
																								public void onComplete(
																										String response) {

																									Log.d(TAG,
																											"Response msg ==========================>>"
																													+ response);
																									try {
																										JSONObject json = new JSONObject(
																												response);
																										String code = json
																												.getString("code");
																										String message = json
																												.getString("message");
																										Log.d(TAG,
																												code);
																										Log.d(TAG,
																												message);
																									} catch (Exception e) {
																									}
																									// Runs even if the JSON parse above failed, because
																									// that catch is empty, so the caller always gets the
																									// unparsed response string.
																									googleplayv3Listener
																											.oncomplete(response);
																								}

																								@Override
																								public void onIOException(
																										IOException ex) {

																								}

																								@Override
																								public void onFileNotFoundException(
																										FileNotFoundException ex) {

																								}

																								@Override
																								public void onMalformedURLException(
																										MalformedURLException ex) {

																								}
																							});
																				} else {
																					// A consumption failure closes the activity but does
																					// not notify the listener.
																					Log.d(TAG,
																							"Consumption error.");

																					((Activity) context)
																							.finish();
																				}
																				Log.d(TAG,
																						"End consumption flow.");
																			}
																		});

															}
														}
													}, "");

										}

									}
								}
							});

				}
			});

		} catch (Exception e) {
			Talsaren_LogUtil.i("info", "google支付出现异常...");
		}

	}

	static boolean verifyDeveloperPayload(Purchase purchase) {
		purchase.getDeveloperPayload();

		return true;

	}

	/**
	 * 提示消息
	 */
	public static void ShowToast(Context context, String msg) {
		// Shows msg for Toast.LENGTH_LONG. Like any Toast, it needs a thread with a Looper, such
		// as the UI thread.
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}

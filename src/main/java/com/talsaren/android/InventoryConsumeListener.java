/*
 * After a Google Play purchase is consumed, reports it to the TalsaRen payment callback URL with
 * account, game and store fields, then dismisses the Google Play spinner when the server answers.
 * A server code of 0 sends an AppsFlyer purchase event using the currency and amount held in
 * TalsaRen's static fields. A failed consumption only logs, and a null TalsaRen.mHelper stops the
 * flow before any request.
 */
package com.talsaren.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.Talsaren_LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class InventoryConsumeListener implements IabHelper.OnConsumeFinishedListener {
	/**
	 * payExt and serverId are forwarded unchanged as pay_ext and server_id; the spinner is touched
	 * only in the server reply.
	 */
	private final String payExt;
	private final String serverId;
	private final ProgressDialog mSpinnerGoogleplay;
	private final Context context;

	InventoryConsumeListener(String payExt, String serverId,
			ProgressDialog mSpinnerGoogleplay, Context context) {
		this.payExt = payExt;
		this.serverId = serverId;
		this.mSpinnerGoogleplay = mSpinnerGoogleplay;
		this.context = context;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("TalsaRen", "Consumption finished. Purchase: " + purchase
				+ ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (TalsaRen.mHelper == null)
			return;

		// Only a successful consumption is reported to the server.
		if (result.isSuccess()) {

			Log.d("TalsaRen", "Consumption successful. Provisioning.");

			Bundle param = new Bundle();
			// uid and sign are read from the static login state that the login and registration
			// listeners set on success.
			param.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			param.putString("product_id", TalsaRen.GAME_ID);
			param.putString("union_id", TalsaRen.UNION_ID);
			param.putString("child_union_id", TalsaRen.UNION_SUB_ID);
			param.putString("game_code", TalsaRen.GAMECODE);
			param.putString("v", "Android1.0.2");
			param.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
			param.putString("pay_ext", payExt);
			param.putString("cid", "13");
			// Amount and currency are sent empty; the tracking event takes them from
			// TalsaRen.pay_amount and TalsaRen.pay_currency instead.
			param.putString("pay_amount", "");
			param.putString("pay_currency", "");
			param.putString("server_id", serverId);

			// google info
			param.putString("item", purchase.getSku());
			// Package name, order id and purchase token let the server identify the consumed
			// purchase.
			param.putString("package_name", purchase.getPackageName());
			param.putString("orderId", purchase.getOrderId());
			param.putString("token", purchase.getToken());

			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, param, "POST",
					new TalsaRen.RequestListener() {
						@Override
						public void onMalformedURLException(
								MalformedURLException e) {

						}

						@Override
						public void onIOException(IOException e) {

						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {

						}

						@Override
						public void onComplete(String response) {
							// Dismissed before parsing, so the spinner closes whatever the reply
							// contains.
							mSpinnerGoogleplay.dismiss();
							Log.d("TalsaRen",
									"Response msg ==========================>>"
											+ response);

							try {
								JSONObject jb = new JSONObject(response);
								String code = jb.getString("code");
								String message = jb.getString("message");

								Log.d("TalsaRen", code);
								Log.d("TalsaRen", message);

								// code arrives as text: "0" leads to tracking, "1" skips it, and
								// non-numeric text such as "abc" makes parseInt throw into the
								// catch below, so no event is sent.
								int intcode = Integer.parseInt(code);
								if (intcode == 0) {
									Talsaren_LogUtil
											.i("TalsaRen",
													"appsflyer货币类型："
															+ TalsaRen.pay_currency);
									Talsaren_LogUtil.i("TalsaRen",
											"appsflyer货币钱数：" + TalsaRen.pay_amount);
									// The currency code is set before the event so the amount is
									// recorded in that currency.
									AppsFlyerLib.setCurrencyCode(TalsaRen.pay_currency);
									AppsFlyerLib.sendTrackingWithEvent(context
											.getApplicationContext(),
											"purchase", TalsaRen.pay_amount);
								}

							} catch (Exception e) {
							}

						}
					});

		} else {
			Log.d("TalsaRen", "Consumption error.");
		}
		// Logged on both the success and error branches.
		Log.d("TalsaRen", "End consumption flow.");
	}
}

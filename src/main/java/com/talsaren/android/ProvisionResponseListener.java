/*
 * Handles the server reply to a purchase report: dismisses the Google Play spinner, reads code and
 * message from the JSON, and on code 0 sends an AppsFlyer purchase event with TalsaRen's currency
 * and amount, then finishes the hosting Activity. The request error callbacks do nothing.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.utils.Talsaren_LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class ProvisionResponseListener implements TalsaRen.RequestListener {
	private final ProgressDialog mSpinnerGoogleplay;
	/**
	 * Must be an Activity, since a code 0 reply casts it to finish the screen.
	 */
	private final Context context;

	ProvisionResponseListener(ProgressDialog mSpinnerGoogleplay, Context context) {
		this.mSpinnerGoogleplay = mSpinnerGoogleplay;
		this.context = context;
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {

	}

	@Override
	public void onIOException(IOException e) {

	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {

	}

	@Override
	public void onComplete(String response) {
		mSpinnerGoogleplay.dismiss(); // 取消进度条
		Log.d("TalsaRen",
				"Response msg ==========================>>" + response);

		// A non-JSON reply or a non-numeric code lands in the catch, leaving the screen open with
		// no tracking.
		try {
			JSONObject jb = new JSONObject(response);
			String code = jb.getString("code");
			String message = jb.getString("message");

			Log.d("TalsaRen", code);
			Log.d("TalsaRen", message);
			int intcode = Integer.parseInt(code);
			
			if (intcode == 0) {
				Talsaren_LogUtil.i("TalsaRen", "appsflyer货币类型："
						+ TalsaRen.pay_currency);
				Talsaren_LogUtil.i("TalsaRen", "appsflyer货币钱数："
						+ TalsaRen.pay_amount);
				AppsFlyerLib.setCurrencyCode(TalsaRen.pay_currency);
				AppsFlyerLib.sendTrackingWithEvent(
						context.getApplicationContext(), "purchase", TalsaRen.pay_amount);
			}
			// Runs after tracking, so the event is sent before the Activity closes; any other code
			// leaves the screen open.
			if (intcode == 0) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
		}
	}

}

/*
 * Sends a consumed Google Play purchase to the game server for provisioning. It is the last
 * listener in the purchase chain: PurchaseFinishedListener passes it to consumeAsync along with
 * the pay extension, server id, spinner and context it was built with. After a successful consume
 * it posts the login identity from TalsaRen's static fields and the purchase's SKU, package name,
 * order id and token, and ProvisionResponseListener handles the reply. A failed consume is only
 * logged.
 */
package com.talsaren.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;

class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
	private final String serverId;
	private final String pay_ext;
	private final ProgressDialog mSpinner_googleplay;
	private final Context context;

	ConsumeFinishedListener(String pay_ext, String serverId,
			ProgressDialog mSpinner_googleplay, Context context) {
		this.serverId = serverId;
		this.pay_ext = pay_ext;
		this.mSpinner_googleplay = mSpinner_googleplay;
		this.context = context;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("TalsaRen", "Consumption finished. Purchase: " + purchase
				+ ", result: " + result);
		// Returns without provisioning if the billing helper has been cleared while the consume
		// was in flight.
		if (TalsaRen.mHelper == null)
			return;
		if (result.isSuccess()) {
			Log.d("TalsaRen", "Consumption successful. Provisioning.");
			Bundle parameters = new Bundle();
			parameters.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
			parameters.putString("product_id", TalsaRen.GAME_ID);
			parameters.putString("union_id", TalsaRen.UNION_ID);
			parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
			parameters.putString("game_code", TalsaRen.GAMECODE);
			parameters.putString("v", "Android1.0.2");
			// The sign is not a hash computed here; it is the session value that the registration
			// listeners copied from the server's data.sign field into LOGIN_AUTH_TOKEN.
			parameters.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
			parameters.putString("pay_ext", pay_ext);
			parameters.putString("cid", "13");
			// Both amounts are sent empty; this method does not read the price parsed into
			// TalsaRen.pay_amount and pay_currency.
			parameters.putString("pay_amount", "");
			parameters.putString("pay_currency", "");
			parameters.putString("server_id", serverId);
			parameters.putString("item", purchase.getSku());
			parameters.putString("package_name", purchase.getPackageName());
			parameters.putString("orderId", purchase.getOrderId());
			parameters.putString("token", purchase.getToken());
			TalsaRen.asyncRequest(TalsaRen.GOOGLEPLAYV3_CALLBACK_URL, parameters, "POST",
					new ProvisionResponseListener(mSpinner_googleplay,
							context));
		} else {
			Log.d("TalsaRen", "Consumption error.");
		}
		Log.d("TalsaRen", "End consumption flow.");
	}
}

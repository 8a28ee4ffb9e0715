/*
 * First step of a Google Play purchase; it runs when the billing helper finishes setting up. A
 * failed setup dismisses the spinner and stops. Otherwise it queries the inventory with SKU
 * details for only the requested product and passes the result to InventoryQueryListener along
 * with the spinner, context, pay extension and server id.
 */
package com.talsaren.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;

import java.util.ArrayList;

class PurchaseSetupListener implements IabHelper.OnIabSetupFinishedListener {
	private final String productId;
	private final String pay_ext;
	private final String serverId;
	private final ProgressDialog mSpinner_googleplay;
	private final Context context;

	PurchaseSetupListener(String productId,
			ProgressDialog mSpinner_googleplay, Context context,
			String pay_ext, String serverId) {
		this.productId = productId;
		this.mSpinner_googleplay = mSpinner_googleplay;
		this.context = context;
		this.pay_ext = pay_ext;
		this.serverId = serverId;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d("TalsaRen", "Setup finished." + productId);
		Log.d("TalsaRen", "Setup finished." + result);
		// The setup result is checked before mHelper, so a failed setup dismisses the spinner even
		// when the helper is gone. A missing helper after a successful setup returns without
		// dismissing it.
		if (!result.isSuccess()) {
			mSpinner_googleplay.dismiss();
			return;
		}
		if (TalsaRen.mHelper == null)
			return;
		Log.d("TalsaRen", "Setup successful. Querying inventory." + productId);
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(productId);
		// Passing true asks for item details, which InventoryQueryListener needs in order to read
		// the price.
		TalsaRen.mHelper.queryInventoryAsync(
				true,
				additionalSkuList,
				new InventoryQueryListener(productId, mSpinner_googleplay,
						context, pay_ext, serverId));
	}
}

/*
 * Handles the end of the Google Play purchase flow that InventoryQueryListener starts. A failure
 * dismisses the spinner and shows a toast. A purchase whose developer payload verifies and whose
 * SKU equals the requested product is consumed, and ConsumeFinishedListener takes over
 * provisioning.
 */
package com.talsaren.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Purchase;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	private final String productId;
	private final String pay_ext;
	private final String serverId;
	private final ProgressDialog mSpinner_googleplay;
	private final Context context;

	PurchaseFinishedListener(ProgressDialog mSpinner_googleplay, Context context,
			String productId, String pay_ext, String serverId) {
		this.mSpinner_googleplay = mSpinner_googleplay;
		this.context = context;
		this.productId = productId;
		this.pay_ext = pay_ext;
		this.serverId = serverId;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("TalsaRen", "Purchase finished: " + result + ", purchase: "
				+ purchase);
		if (TalsaRen.mHelper == null)
			return;
		if (result.isFailure()) {
			mSpinner_googleplay.dismiss();
			TalsaRen.ShowToast(context, "获取商品数据失败,稍后再试!");
			return;
		}
		// A purchase that fails verification, or one for a different SKU, is neither consumed nor
		// reported, and this method does not dismiss the spinner for it.
		if (TalsaRen.verifyDeveloperPayload(purchase)) {
			Log.d("TalsaRen", "Purchase successful.");
			if (purchase.getSku().equals(productId)) {
				Log.d("TalsaRen", "Purchase. Starting consumption.");
				TalsaRen.mHelper.consumeAsync(purchase,
						new ConsumeFinishedListener(pay_ext, serverId,
								mSpinner_googleplay, context));
			}
		}
	}
}

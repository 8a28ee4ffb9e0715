/*
 * After the inventory query, decides whether to consume an owned purchase or start a new one for
 * the single SKU being bought. PurchaseSetupListener builds it with the product id, spinner,
 * context, pay extension and server id, and it passes these on unchanged. When SKU details are
 * present it splits the formatted price into TalsaRen.pay_currency and pay_amount. An owned
 * purchase whose developer payload verifies goes to consumeAsync, and when no purchase is owned
 * the purchase flow starts with PurchaseFinishedListener.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.talsaren.android.googleinapp.util.IabHelper;
import com.talsaren.android.googleinapp.util.IabResult;
import com.talsaren.android.googleinapp.util.Inventory;
import com.talsaren.android.googleinapp.util.Purchase;
import com.talsaren.android.utils.Talsaren_LogUtil;

class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {
	private final String productId;
	private final String pay_ext;
	private final String serverId;
	private final ProgressDialog mSpinner_googleplay;
	private final Context context;

	InventoryQueryListener(String productId, ProgressDialog mSpinner_googleplay,
			Context context, String pay_ext, String serverId) {
		this.productId = productId;
		this.mSpinner_googleplay = mSpinner_googleplay;
		this.context = context;
		this.pay_ext = pay_ext;
		this.serverId = serverId;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("TalsaRen", "Query inventory finished." + productId);
		if (TalsaRen.mHelper == null)
			return;
		// A failed query dismisses the spinner and stops, so nothing is bought or consumed.
		if (result.isFailure()) {
			mSpinner_googleplay.dismiss();
			Log.d("TalsaRen", "Query inventory finished." + productId
					+ ",data" + result);
			return;
		}
		Log.d("TalsaRen", "Query inventory was successful--." + productId);
		Purchase myPurchase = inventory.getPurchase(productId);
		if (myPurchase != null) {
			Log.d("TalsaRen", "myPurchase sku=====" + myPurchase.getSku());
		} else {
			Log.d("TalsaRen", "myPurchase sku=====" + myPurchase);
		}
		if (inventory.hasDetails(productId)) {
			String myPurchasePrice = inventory.getSkuDetails(productId).getPrice();
			String myString = inventory.getSkuDetails(productId).toString();
			Log.d("TalsaRen", "Query inventory was successful myPurchase====="
					+ myPurchasePrice);

			// split the formatted price into currency symbol and amount
			TalsaRen.pay_currency = myPurchasePrice.replaceAll("[0-9.$]", "");
			TalsaRen.pay_amount = myPurchasePrice.replaceAll("[A-Z$]", "");
			Talsaren_LogUtil.i("TalsaRen", "货币类型：" + TalsaRen.pay_currency);
			Talsaren_LogUtil.i("TalsaRen", "货币钱数：" + TalsaRen.pay_amount);

			Log.d("TalsaRen", "Query inventory was successful myString====="
					+ myString);
		}
		// An owned purchase that fails payload verification matches neither branch, so this method
		// starts nothing further for it.
		if ((myPurchase != null) && (TalsaRen.verifyDeveloperPayload(myPurchase))) {
			TalsaRen.mHelper.consumeAsync(inventory.getPurchase(productId),
					new InventoryConsumeListener(pay_ext, serverId,
							mSpinner_googleplay, context));
		}
		if (myPurchase == null) {
			// 10001 is the request code passed to launchPurchaseFlow, and the extra-data argument
			// is empty.
			TalsaRen.mHelper.launchPurchaseFlow((Activity) context, productId, 10001,
					new PurchaseFinishedListener(mSpinner_googleplay,
							context, productId, pay_ext, serverId), "");
		}
	}
}

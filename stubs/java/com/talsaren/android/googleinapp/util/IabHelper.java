/*
 * Stand-in for Google Play's in-app billing helper (billing is not rebuilt here). The store
 * answers unpaid: nothing is owned and a purchase flow ends without a purchase, unless a test
 * calls grantPurchase; it knows only the products and prices that putProduct gives it. Answers
 * come on the main thread, and a purchase flow ends when its buy page's result reaches
 * handleActivityResult.
 */
package com.talsaren.android.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Unlike Google's helper, this stub never binds to the Play billing service, and it never checks
 * any signature.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final Set<String> granted = new HashSet<String>();
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
	private static int orders;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int purchaseRequestCode = -1;
	private String purchaseSku;
	private String purchasePayload;
	private OnIabPurchaseFinishedListener purchaseListener;

	/**
	 * The public key is ignored here, whereas the real helper keeps it to verify purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	/** The store offers sku at price, e.g. "TWD30.00". */
	public static void putProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/** The store lets the next purchase of sku go through. */
	public static void grantPurchase(String sku) {
		granted.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Setup always reports success, even where the real helper would report that billing is
	 * unavailable.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.purchases.put(purchase.getSku(), purchase);
		}
		for (String sku : moreSkus) {
			if (querySkuDetails && prices.containsKey(sku)) {
				inventory.details.put(sku, new SkuDetails(sku, prices.get(sku)));
			}
		}
		main.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
						inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchasePayload = extraData;
		purchaseListener = listener;
		// This starts a plain intent, where the real helper launches the buy intent that Play
		// returns.
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("sku", sku), requestCode);
	}

	/**
	 * Unlike the real helper, this checks neither the returned data nor its signature; the result
	 * code alone decides the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode) {
			return false;
		}
		purchaseRequestCode = -1;
		if (resultCode != Activity.RESULT_OK) {
			purchaseListener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else if (!granted.remove(purchaseSku)) {
			purchaseListener.onIabPurchaseFinished(new IabResult(6, "Payment declined."), null);
		} else {
			Purchase purchase = new Purchase(purchaseSku, "GPA.0000-" + ++orders,
					UUID.randomUUID().toString(), context.getPackageName(), purchasePayload);
			owned.put(purchaseSku, purchase);
			purchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = owned.remove(purchase.getSku()) != null ? new IabResult(0,
				"Successful consume of sku " + purchase.getSku()) : new IabResult(8,
				"Item not owned.");
		main.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}

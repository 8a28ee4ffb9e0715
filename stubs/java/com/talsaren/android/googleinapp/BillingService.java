/*
 * Stand-in for the Market billing service (billing is not rebuilt here). The Market answers
 * unpaid: a purchase request is cancelled unless a test calls grantPurchase for its product;
 * a granted purchase comes back as the order's JSON signed with the stand-in Market's own key.
 */
package com.talsaren.android.googleinapp;

import android.content.Context;
import android.util.Base64;

import com.talsaren.android.googleinapp.Consts.PurchaseState;
import com.talsaren.android.googleinapp.Consts.ResponseCode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingService {

	private static final Set<String> granted = new HashSet<String>();
	private static KeyPair marketKey;
	private static int orders;

	private Context context;

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	/** The Market lets the next purchase of productId go through. */
	public static void grantPurchase(String productId) {
		granted.add(productId);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Always reports in-app billing as supported without asking the Market, which the real service
	 * does.
	 */
	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true, "inapp");
		return true;
	}

	public boolean requestPurchase(String productId, String itemType,
			String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId);
		if (!granted.remove(productId)) {
			ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_USER_CANCELED);
			return true;
		}
		ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_OK);
		try {
			long time = System.currentTimeMillis();
			String orderId = "market." + ++orders;
			JSONObject order = new JSONObject().put("orderId", orderId)
					.put("packageName", context.getPackageName()).put("productId", productId)
					.put("purchaseTime", time).put("purchaseState", 0)
					.put("developerPayload", developerPayload);
			String signedData = new JSONObject().put("orders", new JSONArray().put(order))
					.toString();
			ResponseHandler.purchaseResponse(signedData, sign(signedData),
					PurchaseState.PURCHASED, productId, orderId, time, developerPayload);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static synchronized String sign(String data) throws Exception {
		if (marketKey == null) {
			marketKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(marketKey.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public void unbind() {
		context = null;
	}
}

/* Stand-in for Google Play's in-app billing purchase (billing is not rebuilt here). */
package com.talsaren.android.googleinapp.util;

public class Purchase {

	private final String sku;
	private final String orderId;
	private final String token;
	private final String packageName;
	private final String developerPayload;

	/**
	 * This stub builds a purchase from plain fields, whereas the sample's Purchase parses the
	 * order JSON and keeps its signature.
	 */
	Purchase(String sku, String orderId, String token, String packageName,
			String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
		this.packageName = packageName;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase:{sku:" + sku + ", orderId:" + orderId + "}";
	}
}

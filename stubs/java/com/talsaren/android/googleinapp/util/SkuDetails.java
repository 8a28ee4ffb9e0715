/* Stand-in for Google Play's in-app billing product details (billing is not rebuilt here). */
package com.talsaren.android.googleinapp.util;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "SkuDetails:{sku:" + sku + ", price:" + price + "}";
	}
}

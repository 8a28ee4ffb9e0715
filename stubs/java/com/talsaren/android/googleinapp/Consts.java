/* Stand-in for the Market billing constants (billing is not rebuilt here). */
package com.talsaren.android.googleinapp;

public class Consts {

	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_DEVELOPER_ERROR
	}
}

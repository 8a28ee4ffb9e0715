/*
 * Stand-in for the Market billing response handler (billing is not rebuilt here): it hands the
 * Market's answers to the registered observer on the main thread.
 */
package com.talsaren.android.googleinapp;

import android.os.Handler;
import android.os.Looper;

import com.talsaren.android.googleinapp.BillingService.RequestPurchase;
import com.talsaren.android.googleinapp.Consts.PurchaseState;
import com.talsaren.android.googleinapp.Consts.ResponseCode;

/**
 * Real Market handlers pass the purchase on through a database and a background thread; this stub
 * only queues each answer on the main looper.
 */
public class ResponseHandler {

	private static PurchaseObserver observer;
	private static final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	private static void deliver(final Delivery delivery) {
		main.post(new Runnable() {
			public void run() {
				PurchaseObserver current;
				synchronized (ResponseHandler.class) {
					current = observer;
				}
				if (current != null) {
					delivery.to(current);
				}
			}
		});
	}

	private interface Delivery {
		void to(PurchaseObserver observer);
	}

	static void checkBillingSupportedResponse(final boolean supported, final String type) {
		deliver(new Delivery() {
			public void to(PurchaseObserver observer) {
				observer.onBillingSupported(supported, type);
			}
		});
	}

	static void responseCodeReceived(final RequestPurchase request,
			final ResponseCode responseCode) {
		deliver(new Delivery() {
			public void to(PurchaseObserver observer) {
				observer.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static void purchaseResponse(final String signedData, final String signature,
			final PurchaseState state, final String productId, final String orderId,
			final long purchaseTime, final String developerPayload) {
		deliver(new Delivery() {
			public void to(PurchaseObserver observer) {
				// The quantity is fixed at 1 and no purchase is stored, unlike the Market sample
				// handler, which counts the product's stored purchases.
				observer.onPurchaseStateChange(signedData, signature, state, productId,
						orderId, 1, purchaseTime, developerPayload);
			}
		});
	}
}

/*
 * Defines the callbacks a billing observer must handle: billing support, purchase state changes,
 * purchase request responses and restore results. Concrete observers such as the one in
 * GoogleInAppPurchase fill these in.
 */
package com.talsaren.android.googleinapp;

import android.app.PendingIntent;
import android.content.Intent;

import com.talsaren.android.googleinapp.BillingService.RequestPurchase;
import com.talsaren.android.googleinapp.BillingService.RestoreTransactions;
import com.talsaren.android.googleinapp.Consts.PurchaseState;
import com.talsaren.android.googleinapp.Consts.ResponseCode;

public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(String signedData, String signature,
            PurchaseState purchaseState, String productId, String productOrderId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode);

    /**
     * Empty by default; the observer in GoogleInAppPurchase does not override it.
     */
    void postPurchaseStateChange(PurchaseState purchaseState, String productId,
            int quantity, long purchaseTime, String developerPayload) {
    }

    /**
     * Opens the buy page through GoogleInAppPurchase, which uses the context stored by its latest
     * purchase call rather than anything held here.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
    	GoogleInAppPurchase.startIntentSender(pendingIntent.getIntentSender(), intent);
    }
}

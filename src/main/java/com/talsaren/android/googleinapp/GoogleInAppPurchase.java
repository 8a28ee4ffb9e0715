/*
 * Starts a Google Play in-app billing purchase and reacts to the billing callbacks. It also offers
 * a helper that runs an HTTP request on a background thread. Each purchase call creates a new
 * BillingService and observer and keeps them, the context and the server id in static fields,
 * which the observer's callbacks and startIntentSender later read. A purchased item's signed data
 * and signature go to TalsaRen together with the stored server id. The observer unregisters itself
 * and unbinds the service on any purchase state change or a rejected request, so each purchase
 * needs its own call.
 */
package com.talsaren.android.googleinapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.googleinapp.BillingService.RequestPurchase;
import com.talsaren.android.googleinapp.BillingService.RestoreTransactions;
import com.talsaren.android.googleinapp.Consts.PurchaseState;
import com.talsaren.android.googleinapp.Consts.ResponseCode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class GoogleInAppPurchase {
    private static final String TAG = "com.talsaren.android.googleinapp.GoogleInAppPurchase";
      
    /**
     * Context of the most recent purchase call; startIntentSender uses it to open the buy page.
     */
    private static Context mContext;
    private static BillingService mBillingService;
    private static MyPurchaseObserver mMyPurchaseObserver;
    private static final String MSG_BILLING_NOT_SUPPORTED = "The Market billing service is not available at this time.";
    private static final String MSG_CANNOT_CONNECT = "This app cannot connect to Market. Your version of Market may be out of date.";
    private static final String MSG_SUB_NOT_SUPPORTED = "The Market billing service on this device does not support subscriptions at this time.";
    /**
     * Server id saved by the latest purchase call and sent with the receipt when the item is
     * purchased; each purchase call overwrites it.
     */
    private static String strServerId;
    /**
     * Returns true only when billing is supported and the purchase request was accepted; either
     * failure shows a long toast and returns false. True means the request was sent, not that the
     * item was bought; that outcome arrives later through the observer.
     */
    public static boolean purchase(Context context,String productId,
            String serverId) {
    	boolean flg=false;
        mMyPurchaseObserver = new MyPurchaseObserver();
        mBillingService = new BillingService();
        mBillingService.setContext(context);
        mContext = context;
        strServerId = serverId;
        // Registered before any billing request is made; the observer's own callbacks unregister
        // it again.
        ResponseHandler.register(mMyPurchaseObserver);
        if (!mBillingService.checkBillingSupported()) {
            ShowToast(context,MSG_CANNOT_CONNECT);
        } else {
            Log.d(TAG, "buying: " + productId);
            // Requests the item as a one-time "inapp" product with no developer payload.
            boolean result = mBillingService.requestPurchase(productId, "inapp", null);
            if(!result) {
            	ShowToast(context,MSG_BILLING_NOT_SUPPORTED);
            	
            }else{
            	flg=true;
            }
            
        }
		return flg; 
    }

    /**
     * Starts the buy page from the context saved by purchase. If purchase has not run, mContext is
     * null, and the resulting exception is caught and only logged, like any other launch failure.
     */
    public static void startIntentSender(IntentSender intentSender, Intent intent){
    	try{
    		mContext.startIntentSender(intentSender, intent, 0, 0, 0);
    	}catch(Exception ex){
    		Log.e(TAG, "error starting activity",ex);
    	}
    }
    
    public static void ShowToast(Context context,String msg){
    	Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
    	toast.show();
    	
    }
    /**
     * Receives this class's billing callbacks and releases the static observer and service when a
     * purchase ends.
     */
    private static class MyPurchaseObserver extends PurchaseObserver {
        public MyPurchaseObserver() {
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
            // A non-null type other than "inapp" is handled on its own: "subs" shows nothing and
            // any other type shows the subscription notice. A null or "inapp" type shows the
            // billing notice only when billing is unsupported.
            if (type != null && !(type.equals("inapp")) ){
                if (type.equals("subs")) {
                }else {
                	ShowToast(mContext,MSG_SUB_NOT_SUPPORTED);
                }
            } else {
                if(!supported) {
                	ShowToast(mContext,MSG_BILLING_NOT_SUPPORTED);
                }
            }
        }

        /**
         * 购买状态变化
         */
        @Override
        public void onPurchaseStateChange(String signedData, String signature,
                PurchaseState purchaseState, String productId, String productOrderId, 
                int quantity, long purchaseTime,
                String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + productId + " "
                    + purchaseState);
            // Every state change ends the session. After a purchase the receipt goes to TalsaRen
            // first, and in all cases the observer unregisters and the service unbinds.
            if (purchaseState == PurchaseState.PURCHASED) {
               //购买成功
            	Log.i(TAG, productId + ", " + "signature:"+signature);
            	Log.i(TAG, productId + ", " + "signedData:"+signedData);
            	Log.i(TAG, productId + ", " + "itemId:"+productId);
                TalsaRen.googleIAPFinish(signedData, signature, strServerId);
               	
                      ResponseHandler.unregister(mMyPurchaseObserver);
                      mBillingService.unbind();
                
            }else{
                      ResponseHandler.unregister(mMyPurchaseObserver);
                      mBillingService.unbind();
                
            }

        }

        /**
         * 购买反馈信息
         */
        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == ResponseCode.RESULT_OK) {
            
                Log.i(TAG, "purchase was successfully sent to server");
               
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
               
                Log.i(TAG, "user canceled purchase");
            	
            }else if (responseCode == ResponseCode.RESULT_DEVELOPER_ERROR) {
                
                Log.i(TAG, "RESULT_DEVELOPER_ERROR");
            	
            } else {
                
                Log.i(TAG, "purchase failed");
            }
            //purchase fail
            if (responseCode != ResponseCode.RESULT_OK) {
                      ResponseHandler.unregister(mMyPurchaseObserver);
                      mBillingService.unbind();
            }
        }

        /**
         * restore
         */
        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            // Only logs; a restore response releases neither the observer nor the service.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
              
            } else {
               
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
    
    /**
     * 异步请求接口 ，避免网络访问不能再主线程执行
     * 
     * @param requestUrl
     * @param parameters
     * @param httpMethod
     * @param requestListener
     */
    public static void asyncRequest(final String requestUrl,
            final Bundle parameters, final String httpMethod,
            final RequestListener requestListener) {
        // requestUrl must be non-null, since equals is called on it. An empty URL is logged and no
        // thread starts, so the listener is never called.
        if(requestUrl.equals("")) {
        	TalsaRenUtil.logd(TAG, "Async request url is empty.");
        }else {
        	// A new thread per call, so every listener method runs off the calling thread and must
        	// not touch views directly.
        	new Thread() {
        		@Override
        		public void run() {
        			String resp;
        			// FileNotFoundException and MalformedURLException are subclasses of
        			// IOException, so they are caught first to reach their own callbacks. One
        			// listener method runs per request unless openUrl throws an unchecked
        			// exception.
        			try {
        				resp = TalsaRenUtil.openUrl(requestUrl, httpMethod,
        						parameters, "");
        				requestListener.onComplete(resp);
        			} catch (FileNotFoundException e) {
        				TalsaRenUtil.logd(TAG,
        						"onFileNotFoundException:" + e.getMessage());
        				requestListener.onFileNotFoundException(e);
        			} catch (MalformedURLException e) {
        				TalsaRenUtil.logd(TAG, "MalformedURLException:"
        						+ e.getMessage());
        				requestListener.onMalformedURLException(e);
        			} catch (IOException e) {
        				TalsaRenUtil.logd(TAG, "IOException:" + e.getMessage());
        				requestListener.onIOException(e);
        			}
        		}
        	}.start();
        }
    }
    /**
     * 请求返回的回调接口
     */
    public interface RequestListener {

        public void onMalformedURLException(MalformedURLException e);

        public void onFileNotFoundException(FileNotFoundException e);

        public void onIOException(IOException e);

        public void onComplete(String response);

    }
}

/*
 * Shows a payment web page in a full-screen WebView and lets that page drive the purchase flow
 * through a JavaScript bridge. onCreate reads the page URL from the purchase_url extra into a
 * static field, and the WebView client records each page URL as loading starts. The bridge methods
 * check that page URL against the launch URL before they close the screen, report to TalsaRen's
 * purchase listener or start a Google Play purchase. A finished payment reports code 0 and a close
 * or back exit reports code 1. Activity results go to TalsaRen's billing helper.
 */
package com.talsaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.utils.Talsaren_ExceptionUtil;
import com.talsaren.android.utils.Talsaren_LogUtil;

import org.json.JSONObject;

public class talsaren_webview_purchase extends Activity{
	private final static String TAG = "TalsaRenPurchaseObject";
	/**
	 * Launch URL, static so it outlives this instance; each onCreate overwrites it, and the
	 * bridge's origin check compares against it.
	 */
	static String value = null;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	/** The page the view shows; only the server's pages may call the bridge. */
	private volatile String mPageUrl;
	private FrameLayout mContent;
	final static FrameLayout.LayoutParams FILL= new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		value = intent.getStringExtra("purchase_url");
		Talsaren_LogUtil.i(TAG, "url:" + value);
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// Must be requested before any content is added, so it comes ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+LayoutParams.FILL_PARENT);
		addContentView(mContent, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Pages reach the bridge as the JavaScript object _script_2_java_, which needs the
		// JavaScript setting enabled just above.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Hidden until a page finishes loading, while the spinner shows instead.
		mWebView.setVisibility(View.INVISIBLE);
		
		mWebView.getSettings().setSavePassword(false); 
		mWebView.getSettings().setPluginState(PluginState.ON);
		mWebView.loadUrl(value);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, so onPageStarted fires for
			// each navigation and mPageUrl follows it.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Written on the UI thread and read by the bridge methods, which WebView calls on
			// another thread; this is why the field is volatile.
			mPageUrl = url;
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

	}
	final class JavaScriptInterface {

		/**
		 * Each bridge method does nothing unless TalsaRenUtil.sameOrigin accepts the current page
		 * URL against the launch URL.
		 */
		public void doClose() {
			if (!TalsaRenUtil.sameOrigin(mPageUrl, value)) {
				return;
			}
			talsaren_webview_purchase.this.finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");
		}
		/**
		 * The listener hears of success before the JSON is read, so a missing amount or currency
		 * only skips the AppsFlyer event. The JSONException then goes to Talsaren_ExceptionUtil.
		 */
		public void doFinish(JSONObject json) {
			if (!TalsaRenUtil.sameOrigin(mPageUrl, value)) {
				return;
			}
			talsaren_webview_purchase.this.finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
			try {
				String amount = json.getString("amount");
				String currency = json.getString("currency");
				Talsaren_LogUtil.i(TAG, "mycard_json：" + json);
				Talsaren_LogUtil.i(TAG, "mycard_appsflyer货币钱数：" + amount);
				Talsaren_LogUtil.i(TAG, "mycard_appsflyer货币类型：" + currency);
				AppsFlyerLib.setCurrencyCode(currency);
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"purchase", amount);

			} catch (Exception e) {
				Talsaren_ExceptionUtil.handle(e);
			}

		}
		/**
		 * Leaves this activity open and passes it as the context for the purchase, together with
		 * the three page-supplied strings unchanged.
		 */
		public void doGoogle(String product_id,String other_info,String pay_ext) {
			if (!TalsaRenUtil.sameOrigin(mPageUrl, value)) {
				return;
			}
			Log.e("info","Google IAB_fanxian");
			TalsaRen.googleInAppPurchasev3(talsaren_webview_purchase.this, product_id, other_info,pay_ext);
			Talsaren_LogUtil.i(TAG, "product_id" + product_id);
			Talsaren_LogUtil.i(TAG, "serverId" + other_info);
			Talsaren_LogUtil.i(TAG, "pay_ext" + pay_ext);
		}
	}
	@Override
	public void onBackPressed() {
		 // Leaving needs confirmation: the positive button closes with code 1, and the negative
		 // one only dismisses the dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("您確定退出嗎？?");
         builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				talsaren_webview_purchase.this.finish();
				TalsaRen.PURCHASE_LISTENER.onComplete(1, "onBackPressed");
			}});
         builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) { 
             }
         });
         builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    // Results that TalsaRen.mHelper recognises are consumed there; the rest go on to the
	    // superclass.
	    if (!TalsaRen.mHelper.handleActivityResult(requestCode,
	            resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }else{
	    	Log.d("info", "onActivityResult handled by IABUtil.");
	    }
	}
}

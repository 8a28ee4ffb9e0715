/*
 * Shows the service's password-recovery page in a WebView with a loading spinner, and lets that
 * page close the screen through a JavaScript bridge. Every load goes through loadurl, which sends
 * message 0 to show the spinner; the chrome client sends message 1 at full progress to hide it.
 * onPageStarted records pageUrl so that doClose acts only for pages from SERVICE's origin. The
 * back key walks the WebView history first and asks for confirmation before leaving.
 */
package com.talsaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.utils.talsaren_RHelper;

public class talsaren_webview_forget_pwd extends Activity {
	static final String SERVICE = "https://p.service.example";
	WebView wv;
	ProgressDialog pd;
	/**
	 * Created in init on the main thread, so the ProgressDialog is only touched there: what == 0
	 * shows it and what == 1 hides it.
	 */
	Handler handler;
	/** The page the view shows; only the service's pages may call the bridge. */
	volatile String pageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(talsaren_RHelper.getLayoutResIDByName(
				talsaren_webview_forget_pwd.this,
				 "talsaren_buluo_webview_forget_pwd"));
		init();
		loadurl(wv, SERVICE+"/service/findpwd");
	}

	public void init() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("loading...");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv = (WebView) this.findViewById(talsaren_RHelper.getIdResIDByName(
				talsaren_webview_forget_pwd.this,"wv"));
		wv.getSettings().setJavaScriptEnabled(true);
		// Page scripts see this object as _script_2_java_. Bridge calls run off the main thread,
		// which is why pageUrl is volatile.
		wv.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link goes through loadurl so the spinner appears for it too. Returning
				// true tells the WebView that the app handled the navigation itself.
				loadurl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {// 载入进度改变事件
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1); // 如果全部载入,隐藏进度对话框
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回操作
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();// 弹出退出确认框
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("bỏ");
		ad.setMessage("Bạn có chắc bạn muốn bỏ thuốc lá?");
		ad.setPositiveButton("được", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				talsaren_webview_forget_pwd.this.finish();
			}
		});
		ad.setNegativeButton("không", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				return;
			}
		});
		ad.show();// 显示对话框
	}

	/**
	 * Posting to the view's queue runs the spinner message and the load on the UI thread,
	 * whichever thread called this.
	 */
	public void loadurl(final WebView view, final String url) {
		view.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				// 弹出读取等待框；
				view.loadUrl(url);
				// 读取网址
			}
		});
	}

	final class JavaScriptInterface {
		public void doClose() {
			// Closing happens only when TalsaRenUtil.sameOrigin accepts pageUrl against SERVICE;
			// otherwise the call is ignored.
			if (!TalsaRenUtil.sameOrigin(pageUrl, SERVICE)) {
				return;
			}
			talsaren_webview_forget_pwd.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window.
		pd.dismiss();
	}
}

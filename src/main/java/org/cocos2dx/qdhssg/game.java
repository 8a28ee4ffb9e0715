/*
 * Hosts the native game engine in a landscape, screen-on activity and bridges it to a login and
 * payment SDK, an embedded web view, local notifications and manifest settings. onCreate must run
 * first: it stores the instance in actInstance, which many static methods dereference, reads the
 * channel id and exit text from assets, lays a logo screen over an empty web-view container and
 * initialises the SDK. Login results travel back through onLoginRet and onLogoutRet, which move
 * onto the GL thread before calling native code. Manifest meta-data read by getMetaData drives SDK
 * status, type, language and purchase item mapping.
 */
package org.cocos2dx.qdhssg;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.facebook.Session;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.Cancel_Listener;
import com.talsaren.android.TalsaRen.Person_CenterListener;
import com.talsaren.android.TalsaRen.PurchaseListener;
import com.talsaren.tw.sanguo.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.extensions.NotifyAlarm;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class game extends Cocos2dxActivity {

	/**
	 * Full-screen container; displayWebView adds web views to it and removeWebView takes them out.
	 */
	private LinearLayout m_webLayout;
	private WebView m_webView;
	/**
	 * Logo overlay added after m_webLayout so it draws on top; closeLogo fades it out and sets
	 * this to null.
	 */
	private LinearLayout m_loading;
	/**
	 * Set by the first back press and cleared by mHandler2 two seconds later; a second press while
	 * it is true quits.
	 */
	boolean isExit = false;
	public static game actInstance;
	private static String m_fromid = ""; // 渠道号
	private static String m_serverid = "";
	/**
	 * Toast text for the first back press, taken from the exit_text entry of gameconf.txt; stays
	 * empty when that entry is absent.
	 */
	private String m_exittext = "";
	/**
	 * Upload callback held between openFileChooser and onActivityResult, then cleared after one
	 * delivery.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private int FILECHOOSER_RESULTCODE = 10028;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Build.VERSION.SDK holds the API level as a string; from Gingerbread on, sensor landscape
		// allows either landscape direction.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		actInstance = this;
		m_webLayout = new LinearLayout(this);
		// addContentView stacks views in call order, so the web container must be added before the
		// logo overlay for the logo to cover it.
		actInstance.addContentView(m_webLayout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		getGameConfig();
		m_loading = new LinearLayout(this);
		actInstance.addContentView(m_loading, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		m_loading.setBackgroundColor(Color.WHITE);
		ImageView iv = new ImageView(this);
		m_loading.addView(iv, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageResource(R.drawable.logo);
		NotifyAlarm.clearAll(this);
		initSDK();
	}

	/**
	 * Reads the two asset files in separate try blocks, so a failure on the first does not stop
	 * the second; failures are printed and leave the fields as they were.
	 */
	private void getGameConfig() {
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;

		/*
		 * 读取渠道号
		 */
		try {
            inputReader = new InputStreamReader(getResources().getAssets()
                    .open("sourceid.dat"));
            
			bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			// Only the first line is kept as the channel id; an empty file yields null from
			// readLine.
			m_fromid = reader.readLine();
			reader.close();
			bufReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
            inputReader = new InputStreamReader(getResources().getAssets()
                    .open("gameconf.txt"));
            
			bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			String line;
			while ((line = reader.readLine()) != null) {
				// For a line such as exit_text=Press again, strarray[1] is "Press again"; text
				// after a further "=" is dropped, and a line with no "=" throws, ending the loop
				// through the catch.
				String strarray[] = line.split("=");
				if ("exit_text".equals(strarray[0])) {
					m_exittext = strarray[1];
				}
			}
			reader.close();
			bufReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads APPID, APPKEY and UMENG_CHANNEL from manifest meta-data; APPKEY is only logged, and an
	 * empty channel falls back to "1" before being passed to the SDK with the zh-tw locale.
	 */
	private void initSDK() {
		String newappid = getMetaData("APPID");
		String newappkey = getMetaData("APPKEY");
		Log.d("INIT", "APPID=" + newappid + " APPKEY=" + newappkey);
		String unionId = getMetaData("UMENG_CHANNEL");
		if (unionId.equals("")) {
			unionId = "1";
		}
		TalsaRen
				.init(actInstance, "zh-tw", newappid, unionId, "", "", false);

	}

	/**
	 * A missing key or missing meta-data bundle yields "", which callers treat as unset;
	 * non-string values come back through toString, so an integer entry 5 returns "5".
	 */
	public String getMetaData(String key) {
		Object value = null;
		PackageManager packageManager = this.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null)
				value = applicationInfo.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			value = "";
		}
		return value.toString();
	}

	/**
	 * Returns "" when the version name is null, empty or the lookup fails.
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	final private static String sdk = "game";

	static {
		// Loads libgame.so when the class is first loaded, before any native method can be called.
		System.loadLibrary(sdk);
	}

	/**
	 * Reached only through onLoginRet, on the GL thread.
	 */
	private static native void nativeLoginRet(String sUid, String sAccessToken,
			String sExInfo, String appID);

	private static native void nativeLogoutRet();

	/**
	 * Consumes every back-key event; only the first ACTION_DOWN with repeat count 0 calls exit, so
	 * key-up and auto-repeat do nothing.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exit();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * If bit 0x40 of SDK_STATUS is set the game quits at once (SDK_STATUS "64" does; "0" does
	 * not); otherwise the first press notifies native code, shows the exit text and arms a 2000 ms
	 * reset, and a second press inside that window quits.
	 */
	public void exit() {
		int sdkstate = this.getSDKStatus();
		if ((sdkstate & 0x40) != 0) {
			exitGame();
		} else {
			if (!isExit) {
				isExit = true;
				Cocos2dxHelper.nativeClickExit();
				Toast.makeText(getApplicationContext(), m_exittext,
						Toast.LENGTH_SHORT).show();
				mHandler2.sendEmptyMessageDelayed(0, 2000);
			} else {
				exitGame();
			}
		}

	}

	/**
	 * Constructed during activity creation, so it runs on the main thread; its delayed message
	 * from exit reopens the two-press window.
	 */
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			NotifyAlarm.clearAll(actInstance);
		}
	};

	public static void showExitPage() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {

			}
		});
	}

	/**
	 * Kills the process directly after beforeDestory, without finishing the activity.
	 */
	public static void exitGame() {
		beforeDestory();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void setRoleInfo(String roleid, String rolename,
			String serverid, String servername, String level, String coin,
			String currency) {
	}

	public static Object getJavaActivity() {
		return actInstance;
	}

	public static void beforeDestory() {
	}

	/**
	 * Arguments are copied into finals for the Runnable, and the native call is posted to the GL
	 * thread whichever thread delivers the login result.
	 */
	public static void onLoginRet(String uid, String code, String sign,
			String timestamp) {
		final String n_uid = uid;
		final String n_code = code;
		final String n_sign = sign;
		final String n_stamp = timestamp;
		Cocos2dxActivity activity = (Cocos2dxActivity) (Cocos2dxActivity.singleAcitivy);
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeLoginRet(n_uid, n_code, n_sign, n_stamp);
			}
		});
	}

	public static void onLogoutRet() {
		Cocos2dxActivity activity = (Cocos2dxActivity) (Cocos2dxActivity.singleAcitivy);
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeLogoutRet();
			}
		});
	}

	/**
	 * Unset gives 0; a non-numeric value throws NumberFormatException.
	 */
	public static int getSDKStatus() {
		String info = actInstance.getMetaData("SDK_STATUS");
		if ("".equals(info)) {
			return 0;
		} else {
			return Integer.parseInt(info);
		}
	}

	public static int getAvailMemory() {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) actInstance
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes; dividing by 1048576 truncates to whole megabytes, e.g. 536870912
		// bytes gives 512.
		return (int) (mi.availMem / (1024 * 1024));// 将获取的内存大小规格化
	}

	/**
	 * Each call builds a new WebView inside m_webLayout with the given margins and size; m_webView
	 * refers only to the latest one.
	 */
	public void displayWebView(final int x, final int y, final int width,
			final int height) {
		runOnUiThread(new Runnable() {
			public void run() {
				m_webView = new WebView((Cocos2dxActivity) getJavaActivity());
				m_webLayout.addView(m_webView);
				// After addView the parent has supplied LinearLayout.LayoutParams, which is why
				// the cast holds and the margins can be set.
				LayoutParams linearParams = (LayoutParams) m_webView
						.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				WebSettings settings = m_webView.getSettings();
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setAppCacheEnabled(false);
				settings.setJavaScriptEnabled(true);
				m_webView.requestFocus();
				// An empty WebViewClient keeps link navigation inside this view instead of handing
				// URLs to another app.
				m_webView.setWebViewClient(new WebViewClient() {
				});
				
				m_webView.setWebChromeClient(new WebChromeClient(){
		             // Keeps the page's upload callback and opens a chooser limited to images; the
		             // pick comes back in onActivityResult under FILECHOOSER_RESULTCODE.
		             public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		                      
		                        mUploadMessage = uploadMsg;  
		                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
		                        i.addCategory(Intent.CATEGORY_OPENABLE);  
		                        i.setType("image/*");   
		                        game.actInstance.startActivityForResult( Intent.createChooser( i, "完成操作需要使用" ), FILECHOOSER_RESULTCODE ); 
		             }
		         });
			}

		});

	}

	public void updateURL(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Needs displayWebView to have run first, since m_webView is only set there.
				m_webView.loadUrl(url);
			}
		});
	}

	public void removeWebView() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when no web view has been created.
				if (m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
				}
			}
		});

	}

	/**
	 * On completion the data string is parsed as JSON with user_id, user_name and sign, and passed
	 * to onLoginRet with the user name in the code slot and an empty timestamp; bad JSON or a
	 * missing key is printed and no login result reaches native code.
	 */
	public static void showLoginView() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
				TalsaRen.Choose_Skin(actInstance,
						new TalsaRen.Choose_SkinListener() {
							@Override
							public void oncomplete(int code, String msg,
									String data) {
								try {
									JSONObject dataJson = new JSONObject(data);
									String uid = dataJson.getString("user_id");
									String uname = dataJson
											.getString("user_name");
									String sign = dataJson.getString("sign");
									onLoginRet(uid, uname, sign, "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}

		});
	}

	public static void showUserCenter() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
				// Uses the server id stored by setServerAeraID, which is empty until that has run.
				TalsaRen.Web_Person_Center(actInstance, m_serverid,
						new Person_CenterListener() {
							@Override
							public void oncomplete(int code, String data) {

							}
						});

			}

		});
	}

	public static void gameLogout() {
		// Runs on the caller's thread; the result is ignored and onLogoutRet is not called from
		// here.
		TalsaRen.Cancel(actInstance, new Cancel_Listener() {

			@Override
			public void oncomplete(int code, String data) {

			}
		});
	}

	public static void switchLoginView() {
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
				gameLogout();
				showLoginView();
			}
		});
	}

	public static String makeSerial() {
		UUID guid = UUID.randomUUID();
		String text = guid.toString();
		// A 36-character UUID string minus its four hyphens leaves 32 hex characters.
		return text.replace("-", "");
	}

	static public void showPayView(String areaId, String areaName,
			String roleId, String callbackInfo, String cpRechargeText,
			float money) {

		// Captures the arguments in a local Runnable so the purchase can start on the UI thread.
		class MyRunnable implements Runnable {

			public MyRunnable(String areaId, String areaName, String roleId,
					String callbackInfo, String cpRechargeText, float money) {
				this.areaId = areaId;
				this.areaName = areaName;
				this.roleId = roleId;
				this.callbackInfo = callbackInfo;
				this.cpRechargeText = cpRechargeText;
				exInfo = areaId + " " + callbackInfo + " " + getSDKType();
				exInfo2 = areaId + "|" + callbackInfo + "|" + getSDKType();
				exInfo3 = areaId + "-" + callbackInfo + "-" + getSDKType();
				this.money = money;
			}

			protected String areaId;
			protected String areaName;
			protected String roleId;
			protected String callbackInfo;
			protected String cpRechargeText;
			protected String exInfo;
			protected String exInfo2;
			protected String exInfo3;
			protected float money;

			@Override
			public void run() {
				// Money is truncated to an int: areaId "3", money 6.99 and unset SDK_TYPE give
				// "3|6|0".
				String exinfo=this.areaId + "|" +(int)this.money + "|" + getSDKType();
				// callbackInfo names a manifest meta-data entry holding the item id; when that
				// entry is absent, callbackInfo itself is sent as the item.
				String item=actInstance.getMetaData(this.callbackInfo);
				if(item.equals("")){
					item=this.callbackInfo;
				}
				Log.d("xxx","old="+this.callbackInfo+" item="+item);
				TalsaRen.Purchase(actInstance,item,
						exinfo,
						this.areaId, new PurchaseListener() {

							public void onComplete(int err, String msg) {
							}
						});

			}
		}
		actInstance.runOnUiThread(new MyRunnable(areaId, areaName, roleId,
				callbackInfo, cpRechargeText, money));

	}

	public static void setAccessToken(String uid, String token, String exInfo) {
	}

	public static void userCoinCenter() {
	}

	public static void setServerAeraID(int id) {
		// Stored as a string for showUserCenter, e.g. 12 becomes "12".
		final String sid = "" + id;
		m_serverid = sid;
		Log.d("LOGINFO", "serverid=" + sid);
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
			}
		});

	}

	/**
	 * Hashes the default-charset bytes and writes each byte as two lowercase hex digits: -1
	 * becomes 255 and "ff", 10 becomes "0a", giving 32 characters; returns "" if MD5 is
	 * unavailable.
	 */
	public static String getMd5Value(String sSecret) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
			// 32位加密
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getAeraLanguage() {
		String lang = actInstance.getMetaData("SDK_LANGUAGE");
		// Unset gives 1; a non-numeric value throws NumberFormatException.
		return "".equals(lang) ? 1 : Integer.parseInt(lang);

	}

	public static void setLocalNotification(int time, String msg, boolean sound) {
		// time is in seconds; the cast to long before multiplying keeps large values from
		// overflowing int, e.g. 3600 gives 3600000 ms.
		NotifyAlarm.setNotifyAlarm(actInstance, (long) time * 1000, msg, sound);
	}

	/**
	 * The null check runs on the calling thread; after the 300 ms fade the overlay is emptied,
	 * hidden and nulled, so later calls do nothing.
	 */
	public void closeLogo() {
		if (this.m_loading != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					int fadetime = 300;
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(fadetime);
					m_loading.startAnimation(alphaAnimation);
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							m_loading.removeAllViews();
							m_loading.setVisibility(View.GONE);
							m_loading = null;
						}
					}, fadetime);
				}
			});
		}
	}

	public static String getSDKCode() {
		return m_fromid;
	}

	/**
	 * Unset or "0" gives androidNone's 0; any other value N gives N + 10000, e.g. "16" gives
	 * 10016, the value of androidMP.
	 */
	public static int getSDKType() {
		String type = actInstance.getMetaData("SDK_TYPE");
		return ("".equals(type) || "0".equals(type)) ? TargetSDK.androidNone
				.value() : Integer.parseInt(type) + 10000;
	}

	public static String getSDKChargeExtra() {
		return actInstance.getMetaData("SDK_CHARGE_EXTRA");
	}

	/**
	 * Values follow the 10000 + SDK_TYPE scheme used by getSDKType, with androidNone as 0.
	 */
	enum TargetSDK {
		android3K(10001), androidDJ(10006), androidMP(10016), androidZD(10018), androidJD(
				10021), androidJF(10030), androidLY(10034), androidE7(10037), androidYX(
				10040), android3G(10042), androidCG(10045), androidNone(0);

		private int value = 0;

		private TargetSDK(int val) {
			value = val;
		}

		public int value() {
			return value;
		}
	}

	public static String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = actInstance.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(actInstance.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls into the SDK on every resume, including the first one after onCreate.
		TalsaRen.lemonFacebookAd(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart() {
        super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public static void userRegisterRet(String username, String password) {

	}

	public static String staticGetPackageName() {
		return actInstance.getPackageName();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){   
		 // For the chooser's result the selected URI, or null when cancelled or without data, is
		 // delivered once and the callback cleared; with no pending callback the method returns
		 // before reaching super and the Facebook session.
		 if(requestCode==FILECHOOSER_RESULTCODE){      
	       if (null == mUploadMessage) {  
			            return;  
			   }    
	       Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();  
		    mUploadMessage.onReceiveValue(result);     
	       mUploadMessage = null;       
		  }   
		 super.onActivityResult(requestCode, resultCode, data);
		 // Every other result, and the chooser's after delivery, is also passed to the active
		 // Facebook session.
		 Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}

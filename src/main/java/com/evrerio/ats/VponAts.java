/*
 * Reports an app activation or conversion for a goal id to an ad server and passes the outcome to
 * a listener. The constructor starts location updates. tracker warns through the listener when the
 * goal id is null or not 36 characters long, but sends the request anyway. sendRequest reads the
 * first-launch flag from AppLaunchPrefs, builds the URL from it, and hands the URL, key and flag
 * to an AsyncTask. In the background the task builds the device JSON, posts it and reads the
 * integer status header. On the main thread, a non-negative status clears the first-launch flag
 * and calls onVponAtsSuccess, and a negative one calls onVponAtsFail.
 */
package com.evrerio.ats;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evrerio.declared.PreDeclared;
import com.evrerio.utility.AdOnJsonUtil;
import com.evrerio.utility.AdOnUrlUtil;
import com.evrerio.utility.AtsErrorWarningUtil;
import com.evrerio.utility.IOUtils;
import com.evrerio.utility.LocationUtil;
import com.evrerio.utility.VPLog;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.ParseException;
import org.json.JSONObject;

/**
 * main class for the ATS SDK
 */
public final class VponAts {
	/**
	 * the printing TAG
	 */
	public static final String vponTag = "VponAtsTag";

	/**
	 * Used for location, preferences and device data, and read again later by the task on its
	 * worker thread.
	 */
	private Context context;

	// 廣告的組序號
	private String goalId = "";

	// 定義廣告Activation的Listener，用來接收callback訊息
	private VponAtsListener listener;

	/**
	 * Location sent with the last request; the task rewrites these on each run, and sets them to
	 * zero when no location is known.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	float accuracy = 0.0f;

	// android.permission.ACCESS_FINE_LOCATION
	/**
	 * constructor
	 * 
	 * @param c
	 *            the Context
	 * @param goalId
	 *            the goal id
	 * @param listener
	 *            the callback handler
	 */
	public VponAts(Context c, String goalId, VponAtsListener listener) {
		context = c;
		this.goalId = goalId;
		this.listener = listener;
		// Location updates are requested up front so a fix may exist by the time a request runs;
		// any exception here, such as a missing location permission, is only logged, so
		// construction goes on.
		try {
			LocationUtil.instance(c).requestLocationUpdates();
		} catch (Exception ex) {
			Log.w("AdManager Permission",
					"No android.permission.ACCESS_FINE_LOCATION");
		}

	}

	/**
	 * start to report activation to server
	 */
	public void tracker() {
		String warning;
		warning = AtsErrorWarningUtil.printWarningLog(goalId);
		// A warning (null goal id, or a length other than 36) goes to the listener, and the
		// request below is still sent.
		if (warning != ""){
			notifyWarning(warning);
		}
		sendRequest(goalId);
	}

	// private function for getting uploading url
	private String buildRequestUrl(String key, boolean isFirstLaunch) {
		return AdOnUrlUtil.getAdReqUrl(key, isFirstLaunch);
	}

	// private function for uploading server
	private void sendRequest(String key) {
		// The flag is read once and passed to both the URL builder and the task, so the conversion
		// endpoint and the Conversion method always agree.
		boolean isFirstLaunch = AppLaunchPrefs.isFirstLaunch(context);
		String url = buildRequestUrl(key, isFirstLaunch);

		AtsRequestTask task = new AtsRequestTask();
		// doInBackground receives these as url, key and flag, in this order, and requestServer
		// casts them by position.
		task.execute(url, key, isFirstLaunch);
	}

	// private function to pass success message to caller
	private void notifySuccess(String message) {
		// Without a listener, the callbacks are dropped.
		if (listener != null) {
			listener.onVponAtsSuccess(message);
		}
	}

	// private function to pass error message to caller
	private void notifyFail(String message) {
		if (listener != null) {
			listener.onVponAtsFail(message);
		}
	}

	// private function to pass warning message to caller
	private void notifyWarning(String message) {
		if (listener != null) {
			listener.onVponAtsWarning(message);
		}
	}

	// the activation process
	// first activation and re-activation
	private class AtsRequestTask extends AsyncTask {

		/**
		 * Returns the server status, or SERVER_CONNECTION_ERROR (-1002) for any exception.
		 */
		protected Integer requestServer(Object... params) {
			int state;
			String url = (String) params[0];
			String key = (String) params[1];
			Boolean isConversion = (Boolean) params[2];
			// The status is the X-ADON-STATUS response header parsed as an integer; a non-numeric
			// value throws NumberFormatException, which the final catch also maps to -1002.
			try {
				// Each getter call fetches the location again; with no fix, zeros are sent as the
				// coordinates.
				if (LocationUtil.instance(context).getLocation() != null) {
					latitude = LocationUtil.instance(context).getLocation()
							.getLatitude();
					longitude = LocationUtil.instance(context).getLocation()
							.getLongitude();
					accuracy = LocationUtil.instance(context).getLocation()
							.getAccuracy();
				} else {
					latitude = 0;
					longitude = 0;
					accuracy = 0;
				}

				JSONObject reqJson = AdOnJsonUtil.getWebviewATSReqJson(
						context, latitude, longitude, accuracy, key);
				// On first launch, the Activation method set by AdOnJsonUtil is replaced by
				// Conversion, matching the conversion URL chosen in sendRequest.
				if (isConversion) {
					reqJson.remove("method");
					reqJson.put("method", "Conversion");
				}
				VPLog.i(vponTag, reqJson.toString() + "\n");
				VPLog.i(vponTag, "url: " + url + "\n");
				VPLog.i(vponTag, "key: " + key + "\n");
				// connect the server
				state = Integer.valueOf(IOUtils.instance().connectJSONServer(
						reqJson.toString(), url, AppConfig.SDKVERSION)
						.getLastHeader("X-ADON-STATUS").getValue());

			} catch (InvalidKeyException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (ParseException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (BadPaddingException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (ServiceUnavailableException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				state = PreDeclared.SERVER_CONNECTION_ERROR;
			}
			return state;
		}

		/**
		 * Runs on a worker thread, which Android requires for network I/O.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return requestServer(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Called on the main thread with the boxed Integer returned by requestServer.
			handleResult((Integer) result);
		}

		protected void handleResult(Integer result) {
			// Zero (UPLOADED) and any positive status count as success. The first-launch flag is
			// cleared only after a success, so a failed first request is sent again as a
			// conversion next time.
			if (result >= 0) {

				if (AppLaunchPrefs.isFirstLaunch(context)) {
					AppLaunchPrefs.markFirstLaunchDone(context);
				}
				notifySuccess(String.valueOf(result));
			} else {
				// Negative codes, including the local -1002, are logged by name before the
				// listener gets the number as text.
				AtsErrorWarningUtil.printErrorLog(result);
				notifyFail(String.valueOf(result));
			}
		}
	}
}

/*
 * Builds the JSON body of an ATS request from device identifiers, screen metrics, network and cell
 * tower details, location and the goal id. Each value is fetched from helper classes and stored
 * under a fixed key. All numbers except density are stored as strings.
 */
package com.evrerio.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrerio.ats.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AdOnJsonUtil {

	/**
	 * method is always set to Activation here; VponAts swaps it to Conversion on first launch. A
	 * JSONException thrown by put reaches the caller, which turns it into SERVER_CONNECTION_ERROR.
	 */
	public static JSONObject getWebviewATSReqJson(Context context,
			double latitude, double longitude, float accuracy, String key)
			throws JSONException {
		String imei = PhoneStateUtils.getIMEI(context);
		String deviceName = PhoneStateUtils.getDeviceName(context);
		String deviceOsVersionString = PhoneStateUtils.getSdkOsVersion();
		String macid = PhoneStateUtils.getWifiAddress(context);
		String androidId = PhoneStateUtils.getAndroidId(context);
		String openUdid = PhoneStateUtils.getOpenUDID(context);
		String pkgName = PhoneStateUtils.getPackageName(context);
		String cellId = CellTowerUtil.getCellId(context);
		String lac = CellTowerUtil.getLac(context);
		String mnc = CellTowerUtil.getMnc(context);
		String mcc = CellTowerUtil.getMcc(context);
		String NetworkOperatorName = CellTowerUtil
				.getNetworkOperatorName(context);
		String networkInfomation = NetworkInfomation
				.getNetworkInfomation(context);

		// Height and width come from the display metrics in pixels, and density is that object's
		// scale factor.
		DisplayMetrics dm = PhoneStateUtils.getDisplayMetrics(context);
		float density = dm.density;
		int sh = dm.heightPixels;
		int sw = dm.widthPixels;
		// macId and macAddress come from two different helpers, and both are sent.
		String macaddress = PhoneStateUtils.getPureWifiAddress(context);

		JSONObject reqJson = new JSONObject();
		reqJson.put("method", "Activation");
		reqJson.put("imei", imei);
		// licensekey is always sent empty.
		reqJson.put("licensekey", "");
		reqJson.put("screenHeight", String.valueOf(sh));
		reqJson.put("screenWidth", String.valueOf(sw));
		reqJson.put("sdkName", "Android");
		reqJson.put("sdkVersion", AppConfig.SDKVERSION);
		reqJson.put("deviceName", deviceName);
		reqJson.put("deviceOsName", "Android");
		reqJson.put("deviceOsVersion", deviceOsVersionString);
		// The same deviceName value fills both deviceName and deviceFullName.
		reqJson.put("deviceFullName", deviceName);
		reqJson.put("macId", macid);
		reqJson.put("backupId", openUdid);
		reqJson.put("androidId", androidId);
		reqJson.put("networkInfo", networkInfomation);
		reqJson.put("density", density);
		reqJson.put("macAddress", macaddress);

		VPLog.i("SDK", "Using real location gps address");
		// These are zero when the caller had no location fix; they are sent as decimal strings,
		// for example 25.03 becomes "25.03".
		reqJson.put("lat", String.valueOf(latitude));
		reqJson.put("lon", String.valueOf(longitude));
		reqJson.put("locationAccuracy", String.valueOf(accuracy));
		VPLog.i("SDK", String.valueOf(latitude));
		VPLog.i("SDK", String.valueOf(longitude));
		VPLog.i("SDK", String.valueOf(accuracy));

		reqJson.put("cellId", cellId);
		reqJson.put("lac", lac);
		reqJson.put("mcc", mcc);
		reqJson.put("mnc", mnc);
		reqJson.put("networkOperatorName", NetworkOperatorName);
		// goalId carries the caller's key unchanged, so the same id appears in the body and in the
		// host prefix of the URL.
		reqJson.put("goalId", key);
		reqJson.put("appPackageNmae", pkgName);

		return reqJson;
	}
}

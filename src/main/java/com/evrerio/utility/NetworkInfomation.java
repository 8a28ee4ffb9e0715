/*
 * Reports the active network type as a short string code: "1" for mobile, "0" for Wi-Fi, and the
 * numeric type as text for any other network. Any exception, including a missing
 * ACCESS_NETWORK_STATE permission or no active network, yields "1".
 */
package com.evrerio.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkInfomation {
	
	public static String getNetworkInfomation (Context context) {
		String result = "";

		try {
			
			ConnectivityManager connectivityManager = (ConnectivityManager)
		            context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			switch(networkInfo.getType()){
				case ConnectivityManager.TYPE_MOBILE:
					result = "1";
					break;
				case ConnectivityManager.TYPE_WIFI:
					result = "0";
					break;
				default:
					// For example, a network type value of 9 is returned as "9".
					result = String.valueOf(networkInfo.getType());
					break;
			}
			
	
		} catch (Exception e) {	
			e.printStackTrace();
			Log.e("can NOT access network status", "Please add Permission name: android.permission.ACCESS_NETWORK_STATE" );
			result = "1";
		}
		
		return result;
		
	}

}

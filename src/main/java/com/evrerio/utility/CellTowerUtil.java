package com.evrerio.utility;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/**
 * The serving cell and operator the ATS request carries; "" where the phone does not tell.
 */
public class CellTowerUtil {

	/**
	 * The GSM cell id as decimal text. It is "" off GSM or without location permission.
	 */
	public static String getCellId(Context context) {
		GsmCellLocation cell = gsmCell(context);
		return cell == null ? "" : String.valueOf(cell.getCid());
	}

	public static String getLac(Context context) {
		GsmCellLocation cell = gsmCell(context);
		return cell == null ? "" : String.valueOf(cell.getLac());
	}

	/** The mobile country code: the first three digits of the network operator. */
	public static String getMcc(Context context) {
		String operator = telephony(context).getNetworkOperator();
		// An operator shorter than five digits gives "" rather than a partial code. Example:
		// "310260" gives MCC "310".
		return operator == null || operator.length() < 5 ? "" : operator
				.substring(0, 3);
	}

	/** The mobile network code: the digits after the country code. */
	public static String getMnc(Context context) {
		String operator = telephony(context).getNetworkOperator();
		// Takes everything after the country code, since an MNC may be two or three digits.
		// Example: "310260" gives "260".
		return operator == null || operator.length() < 5 ? "" : operator
				.substring(3);
	}

	public static String getNetworkOperatorName(Context context) {
		return telephony(context).getNetworkOperatorName();
	}

	private static GsmCellLocation gsmCell(Context context) {
		try {
			// Only GSM locations carry a cid and lac. Any other kind, or none, gives null.
			CellLocation cell = telephony(context).getCellLocation();
			return cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

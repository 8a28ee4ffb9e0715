package com.evrerio.utility;

import android.util.Log;

import com.evrerio.declared.PreDeclared;

/**
 * @note an utility for ATS SDK warning and error handling and logging
 */
public class AtsErrorWarningUtil{
	
	/**
	 * @param state error code from PreDeclared class
	 * @return none 
	 */
	public static void printErrorLog(int state){
		// Known codes log their name and any other code logs a fixed message. The raw code is
		// logged afterwards in every case.
		switch (state){
		case PreDeclared.GOAL_ID_LENGTH_WARNING:
			Log.i("ATS SDK error","GOAL_ID_LENGTH_WARNING");
			break;
		case PreDeclared.SERVER_CONNECTION_ERROR:
			Log.i("ATS SDK error","CONNECT_TO_SERVER_ERROR");
			break;
		default:
			Log.i("ATS SDK error","unKnow error \u8bf7\u6d3d\u5ba2\u670d\u4eba\u5458");
			break;
		}
		Log.i("ATS SDK state is ","" + state);
	}
	
	/**
	 * @param goalId 
	 * @return the warning message
	 */
	public static String printWarningLog(String goalId){
			// A 36-character id returns an empty string. Any other id returns a warning after
			// GOAL_ID_LENGTH_WARNING is logged. Only the length is checked.
			String warning = "";
			if (goalId == null){
				printErrorLog(PreDeclared.GOAL_ID_LENGTH_WARNING);
				warning = "Please Enter goalId";
				return warning;
			}else if (goalId.length() != 36){
				warning += PreDeclared.goalIdLength;
				warning += PreDeclared.checkGoalId;
				printErrorLog(PreDeclared.GOAL_ID_LENGTH_WARNING);
				return warning;
			}else{
				return warning;
			}
		}
}

package com.evrerio.declared;

/**
 * java-only class for defined variables and constants
 */
public class PreDeclared {
	/**
	 * own background name
	 */
	public static final String atsName = "vponAts";
	/**
	 * goalId error warning
	 */
	public static final String checkGoalId = "please check adnetwork goalId";
	/**
	 * goalId length warning
	 */
	public static final String goalIdLength = "The goalId length is not 36, ";
	/**
	 * service URL
	 */
	public static final String vponUrl = "http://www.adnetwork.example/v/index.jsp";
	/**
	 * service e-mail
	 */
	public static final String vponServer = "service@adnetwork.example";
	/**
	 * service phone number
	 */
	public static final String vponTel = "88600000000";

	/**
	 * uploaded state
	 */
	public static final int UPLOADED = 0;
	/**
	 * goalId length error code
	 */
	public static final int GOAL_ID_LENGTH_WARNING = -1001;
	/**
	 * server connecting error code
	 */
	public static final int SERVER_CONNECTION_ERROR = -1002;
	/**
	 * to check if in first launch
	 */
	public static final String appFirstLaunch = "appFirstLaunch";
}

/*
 * Build constants: the SDK version reported to the server, and a beta flag that picks the request
 * URLs.
 */
package com.evrerio.ats;

public final class AppConfig
{
	private static final boolean beta = false;
	public static final boolean DEBUG = false;
	public static final String vponTel = "88600000000";
	public static final String SDKVERSION = "1.0.0";

	public static final boolean isBeta()
	{
		return beta;
	}
}

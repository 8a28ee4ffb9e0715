package com.talsaren.android.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no R of its own.
 */
public class talsaren_RHelper {

	public static int getLayoutResIDByName(Context context, String name) {
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, "layout",
				context.getPackageName());
	}

	public static int getIdResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "id",
				context.getPackageName());
	}
}

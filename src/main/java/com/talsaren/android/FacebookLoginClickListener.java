/*
 * Starts Facebook login when the button is tapped: it shows the shared TalsaRen spinner and opens
 * an active Facebook session with the login UI allowed, and FacebookSessionCallback carries on
 * with the same context, skin listener and popup.
 */
package com.talsaren.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.Session;

class FacebookLoginClickListener implements View.OnClickListener {
	private final Context context;
	private final TalsaRen.Choose_SkinListener choose_skinListener;
	private final PopupWindow popup;

	FacebookLoginClickListener(Context context,
			TalsaRen.Choose_SkinListener choose_skinListener, PopupWindow popup) {
		this.context = context;
		this.choose_skinListener = choose_skinListener;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		TalsaRen.mSpinner.show();
		// The context is cast to Activity, so this listener must be built with an Activity or the
		// click throws ClassCastException.
		Session.openActiveSession((Activity) context, true,
				new FacebookSessionCallback(context,
						choose_skinListener, popup));
	}
}

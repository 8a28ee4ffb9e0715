/*
 * Continues Facebook login whenever the session changes state. When the session is open it stores
 * the access token in TalsaRen.fb_token and requests the current user, passing the context, skin
 * listener and popup to FacebookUserCallback. Otherwise it only logs.
 */
package com.talsaren.android;

import android.content.Context;
import android.util.Log;
import android.widget.PopupWindow;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback {
	private final Context context;
	private final TalsaRen.Choose_SkinListener choose_skinListener;
	private final PopupWindow popup;

	FacebookSessionCallback(Context context, TalsaRen.Choose_SkinListener choose_skinListener,
			PopupWindow popup) {
		this.context = context;
		this.choose_skinListener = choose_skinListener;
		this.popup = popup;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if ((session != null) && (session.isOpened())) {
			// Stored before the request because FacebookUserCallback reads fb_token when it
			// registers the account.
			TalsaRen.fb_token = session.getAccessToken();
			Request.executeMeRequestAsync(session,
					new FacebookUserCallback(context,
							choose_skinListener, popup));
		} else {
			Log.i("token", "token不存在");
		}
	}
}

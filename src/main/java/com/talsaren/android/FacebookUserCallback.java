/*
 * Receives the Facebook user and registers that account with the game server. The user id goes
 * into TalsaRen.fb_user_id. That id and the token saved by FacebookSessionCallback are posted to
 * the free-registration URL with expand_mark set to facebook, and FacebookRegisterListener handles
 * the reply.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class FacebookUserCallback implements Request.GraphUserCallback {
	private final Context context;
	private final TalsaRen.Choose_SkinListener choose_skinListener;
	private final PopupWindow popup;

	FacebookUserCallback(Context context, TalsaRen.Choose_SkinListener choose_skinListener,
			PopupWindow popup) {
		this.context = context;
		this.choose_skinListener = choose_skinListener;
		this.popup = popup;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		Log.i("user", user + "");
		// A null user ends the flow after signalling pd_handler, and the skin listener gets no
		// callback.
		if (user == null) {
			TalsaRen.pd_handler.sendEmptyMessage(1);
			return;
		}
		TalsaRen.fb_user_id = user.getId();
		Log.i("user_id", TalsaRen.fb_user_id);
		FaceBook_autoRegist(context, TalsaRen.fb_user_id, TalsaRen.fb_token,
				new FacebookRegisterListener(popup, choose_skinListener));
	}

	/**
	 * Builds the POST body and sends it asynchronously, so this returns before the server replies.
	 * The sign is the MD5 of user_id, GAMECODE and KEY joined in that order, the same scheme guest
	 * registration uses with the device id. The access token is sent but is not part of the
	 * signature.
	 */
	static void FaceBook_autoRegist(Context context, String user_id,
			String access_token, TalsaRen.RequestListener registerListener) {
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", user_id);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "facebook");
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android1.0.2");
		parameters.putString("sign",
				TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE + TalsaRen.KEY));
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST",
				registerListener);
	}
}

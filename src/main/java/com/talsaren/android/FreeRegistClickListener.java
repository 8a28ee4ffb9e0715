/*
 * Starts guest registration when the button is tapped. It shows the spinner and identifies the
 * device by its device id, or by its MAC address when that id is null. It signs that id and posts
 * it with the game and channel identifiers to the free-registration URL, and
 * FreeRegistResponseListener handles the reply.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.talsaren.android.utils.Talsaren_LogUtil;

class FreeRegistClickListener implements View.OnClickListener {
	private final Context context;
	private final PopupWindow popup;
	private final TalsaRen.Choose_SkinListener choose_skinListener;

	FreeRegistClickListener(Context context, PopupWindow popup,
			TalsaRen.Choose_SkinListener choose_skinListener) {
		this.context = context;
		this.popup = popup;
		this.choose_skinListener = choose_skinListener;
	}

	@Override
	public void onClick(View v) {
		TalsaRen.mSpinner.show();
		Bundle parameters = new Bundle();
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		String mob_id = "";
		// The device id is read again for each use, and only a null result switches to the MAC
		// address.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			mob_id = TalsaRenUtil.getLocalDeviceId(context);
			parameters.putString("mob_id",
					TalsaRenUtil.getLocalDeviceId(context));
		} else {
			mob_id = TalsaRenUtil.getLocalMacAddress(context);
			parameters.putString("mob_id",
					TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("clientVersion", "Android1.0.2");
		// The signed id must match the one sent as mob_id, which is why mob_id is also kept in a
		// local: sign = md5(mob_id + GAMECODE + KEY).
		parameters.putString("sign", TalsaRenUtil.md5(mob_id
				+ TalsaRen.GAMECODE + TalsaRen.KEY));
		Talsaren_LogUtil.i("TalsaRen", "mob_id:" + mob_id);
		TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, parameters, "POST",
				new FreeRegistResponseListener(context, popup,
						choose_skinListener));
	}
}

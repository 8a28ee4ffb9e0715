/*
 * Handles the server's reply to a guest registration. It signals pd_handler first, whatever the
 * outcome, and then parses a JSON reply with a string code and a message. On code 0 it records an
 * auto-register ad-tracking action, copies user_id and sign from the data field into TalsaRen's
 * login fields, stores a guest account row, logs the stored account names and posts the popup to
 * fanxian_Handler. onComplete and onIOException end by reporting to choose_skinListener, with code
 * -1 and the exception text on failure.
 */
package com.talsaren.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.talsaren.android.utils.Talsaren_LogUtil;
import com.talsaren.android.utils.talsaren_Adstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class FreeRegistResponseListener implements TalsaRen.RequestListener {
	private final Context context;
	private final PopupWindow popup;
	private final TalsaRen.Choose_SkinListener choose_skinListener;

	FreeRegistResponseListener(Context context, PopupWindow popup,
			TalsaRen.Choose_SkinListener choose_skinListener) {
		this.context = context;
		this.popup = popup;
		this.choose_skinListener = choose_skinListener;
	}

	@Override
	public void onComplete(String response) {
		Message pd_msg = new Message();
		pd_msg.what = 1;
		// Because this signal is sent before parsing, the success and error paths below send none
		// of their own; onIOException sends its own.
		TalsaRen.pd_handler.sendMessage(pd_msg);
		Talsaren_LogUtil.i("info", "快速注册：" + response);
		try {
			JSONObject json_obj = new JSONObject(response);
			String code_str = json_obj.getString("code");
			String message = json_obj.getString("message");
			int code = Integer.parseInt(code_str);
			Talsaren_LogUtil.i("info", code);
			Talsaren_LogUtil.i("info", message);
			String data = "";
			if (code == 0) {
				talsaren_Adstrack.get_adsTrack(context, TalsaRen.GAME_ID,
						TalsaRen.UNION_ID,
						TalsaRen.ActionNameAutoRegist);
				data = json_obj.getString("data");
				JSONObject json_data = new JSONObject(data);
				String userid = json_data.getString("user_id");
				String token = json_data.getString("sign");
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = token;

				// Guest accounts are stored under the fixed name and password guest, whereas
				// Facebook logins store the Facebook id and token.
				TalsaRen.db.insert_account_pwd("guest", "guest");

				Cursor cursor = null;
				try {
					cursor = TalsaRen.db.select_account_Cursor();
					for (int i = 0; ((i < cursor.getCount()) && (cursor != null)); i++) {
						while (cursor.moveToNext()) {
							int nameColumnIndex = cursor
									.getColumnIndex("account");
							String name = cursor.getString(nameColumnIndex);
							Log.d("TalsaRen", name);
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				Message message2 = new Message();
				message2.what = 1;
				message2.obj = popup;
				TalsaRen.fanxian_Handler.sendMessage(message2);
			}
			choose_skinListener.oncomplete(code, message, data);
		} catch (Exception e) {
			choose_skinListener.oncomplete(-1, e.toString(), "");
		}
	}

	@Override
	public void onIOException(IOException e) {
		TalsaRen.pd_handler.sendEmptyMessage(1);
		choose_skinListener.oncomplete(-1, e.toString(), "");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
	}
}

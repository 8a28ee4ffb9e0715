/*
 * Handles the game server's reply to a Facebook auto-registration. The JSON reply carries a string
 * code and a message, and on code 0 also a data string holding user_id and sign. On success it
 * signals pd_handler, saves the Facebook id and token in the local account table, copies user_id
 * and sign into TalsaRen's login fields and posts the popup to fanxian_Handler. Parse failures and
 * IO errors report code -1 with the exception text to choose_skinListener.
 */
package com.talsaren.android;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.talsaren.android.utils.Talsaren_LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class FacebookRegisterListener implements TalsaRen.RequestListener {
	private final PopupWindow popup;
	private final TalsaRen.Choose_SkinListener choose_skinListener;

	FacebookRegisterListener(PopupWindow popup, TalsaRen.Choose_SkinListener choose_skinListener) {
		this.popup = popup;
		this.choose_skinListener = choose_skinListener;
	}

	@Override
	public void onComplete(String response) {
		Talsaren_LogUtil.i("info", "facebook：" + response);
		try {
			JSONObject json_obj = new JSONObject(response);
			String code_str = json_obj.getString("code");
			String message = json_obj.getString("message");
			// The code arrives as a string, so a non-numeric value throws NumberFormatException
			// and ends in the catch with code -1.
			int code = Integer.parseInt(code_str);
			// The data value stays empty for any non-zero code, so the skin listener receives an
			// empty string in that case.
			String data = "";
			if (code == 0) {
				data = json_obj.getString("data");
				Message pd_msg = new Message();
				pd_msg.what = 1;
				TalsaRen.pd_handler.sendMessage(pd_msg);

				TalsaRen.db.insert_account_pwd(TalsaRen.fb_user_id,
						TalsaRen.fb_token);

				Cursor cursor = TalsaRen.db.select_account_Cursor();
				// The inner while drains the cursor on the first pass, so later passes of the for
				// loop find no rows; each row only logs the Facebook user id.
				for (int i = 0; (i < cursor.getCount()) && (cursor != null); i++) {
					while (cursor.moveToNext()) {
						int nameColumnIndex = cursor.getColumnIndex("account");
						cursor.getString(nameColumnIndex);
						Log.d("TalsaRen", TalsaRen.fb_user_id);
					}
				}
				JSONObject json_data = new JSONObject(data);
				String userid = json_data.getString("user_id");
				String token = json_data.getString("sign");
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = token;
				Message message2 = new Message();
				message2.what = 1;
				message2.obj = popup;
				TalsaRen.fanxian_Handler.sendMessage(message2);
			}
			choose_skinListener.oncomplete(code, message, data);
		} catch (Exception e) {
			// An exception can occur after the success path has already signalled pd_handler, for
			// example when the data string fails to parse, so the handler can be signalled twice.
			TalsaRen.pd_handler.sendEmptyMessage(1);
			choose_skinListener.oncomplete(-1, e.toString(), "");
		}
	}

	@Override
	public void onIOException(IOException e) {
		TalsaRen.pd_handler.sendEmptyMessage(1);
		choose_skinListener.oncomplete(-1, e.toString(), "");
	}

	/**
	 * File-not-found and malformed-URL errors are ignored here, so the skin listener gets no
	 * callback for them.
	 */
	@Override
	public void onFileNotFoundException(FileNotFoundException e) {

	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {

	}
}

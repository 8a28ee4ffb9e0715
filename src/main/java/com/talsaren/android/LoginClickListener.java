/*
 * Handles the login button: reads account and password from the two fields, posts them with a
 * device id and game identifiers to the login API, and processes the JSON reply. Code 0 stores the
 * returned user id and sign in TalsaRen's static login state, hands the popup to fanxian_Handler
 * and saves the credentials through TalsaRen.db; codes 102 and 103 show the server message as a
 * toast. The listener's oncomplete gets the server code, message and data, or -1 with the
 * exception text after an IOException or an unreadable reply.
 */
package com.talsaren.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.utils.Talsaren_LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

	class LoginClickListener implements View.OnClickListener
	{
		private final EditText fanxianAccount;
		private final EditText fanxianPwd;
		private final Context context;
		private final PopupWindow popupMain;
		private final TalsaRen.Choose_SkinListener chooseSkinListener;
		
		// 构造函数
		LoginClickListener(EditText fanxianAccount, EditText fanxianPwd,
				Context context, PopupWindow popupMain, TalsaRen.Choose_SkinListener chooseSkinListener) 
		{
			this.fanxianAccount = fanxianAccount;
			this.fanxianPwd = fanxianPwd;
			this.context = context;
			this.popupMain = popupMain;
			this.chooseSkinListener = chooseSkinListener;
		}

		@Override
		public void onClick(View v) 
		{
			// onIOException and onComplete each send what=1 to pd_handler, the only counterpart in
			// this class to showing the spinner here.
			TalsaRen.mSpinner.show();
			final String username = fanxianAccount.getText().toString();
			final String password = fanxianPwd.getText().toString();

			Bundle param = new Bundle();
			param.putString("username", username);
			param.putString("password", password);
			// udid is the device id, falling back to the MAC address only when the device id is
			// null.
			if(TalsaRenUtil.getLocalDeviceId(context) != null)
			{
				param.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
			}else
			{
				param.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
			}
			param.putString("product_id", TalsaRen.GAME_ID);
			param.putString("union_id", TalsaRen.UNION_ID);
			param.putString("child_union_id", TalsaRen.UNION_SUB_ID);
			param.putString("game_code", TalsaRen.GAMECODE);
			// The same fixed version string is sent by registration and by purchase reporting.
			param.putString("v", "Android1.0.2");

			// Execute Request.
			TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, param, "POST", new TalsaRen.RequestListener() 
			{
				@Override
				public void onMalformedURLException(MalformedURLException e)
				{
				}

				@Override
				public void onIOException(IOException e)
				{
					TalsaRen.pd_handler.sendEmptyMessage(1);
					chooseSkinListener.oncomplete(-1, e.toString(), "");
				}

				@Override
				public void onFileNotFoundException(FileNotFoundException e) 
				{
				}

				@Override
				public void onComplete(String response) 
				{

					Message pd_msg = new Message();
					pd_msg.what = 1;
					TalsaRen.pd_handler.sendMessage(pd_msg);
					Talsaren_LogUtil.i("info", "登录：" + response);

					try 
					{
						JSONObject jb = new JSONObject(response);
						String strcode = jb.getString("code");
						String strmsg = jb.getString("message");
						int code = Integer.parseInt(strcode);
						String strdata = "";
						// Example: code "0" with message "ok" and data holding user_id 7 and sign
						// s sets LOGIN_AUTH_USERID to 7 and LOGIN_AUTH_TOKEN to s, then ends in
						// oncomplete(0, "ok", data).
						if (code == 0)
						{
							strdata = jb.getString("data");
							JSONObject jbdata = new JSONObject(strdata);
							String lemongameuserid = jbdata.getString("user_id");
							String lemongamesign = jbdata.getString("sign");

							// These statics are what purchase reporting later sends as uid and
							// sign.
							TalsaRen.LOGIN_AUTH_USERID = lemongameuserid;
							TalsaRen.LOGIN_AUTH_TOKEN = lemongamesign;

							Message msg = new Message();
							msg.what = 1;
							msg.obj = popupMain;
							// The popup goes to fanxian_Handler as msg.obj with what=1 before the
							// database write, so a failed insert does not hold it back.
							TalsaRen.fanxian_Handler.sendMessage(msg);
							
		    				//插入数据库
		    		    	TalsaRen.db.insert_account_pwd(username, password);
		    		    	// The cursor is closed in finally whether reading succeeds or throws;
		    		    	// errors while reading are ignored and never reach the outer catch.
		    		    	Cursor cursor = null;
		    		    	try {
		    		    		cursor = TalsaRen.db.select_account_Cursor();
		    		    		
		    		    		for(int i=0;i<cursor.getCount();i++){
		    		    			while (cursor.moveToNext() && cursor!=null) {
		        		    			int id = cursor.getColumnIndex("account");  
		        		    			String name = cursor.getString(id);  
		        		    			Log.d("TalsaRen", name);
		        		    		}
		    		    		}
		    		    	} catch (Exception e) {
		    		    	} finally {
		    		    		if (cursor != null) {
		    		    			cursor.close();//关闭游标
		    		    		}
		    				}
						} else if (code == 102)
						{
							// Codes 102 and 103 both post the server message to Toast_handler as
							// what=100; any other nonzero code shows nothing here and only reaches
							// the listener.
							Message msg = new Message();
							msg.what = 100;
							msg.obj = strmsg;
							TalsaRen.Toast_handler.sendMessage(msg);
						} else if (code == 103)
						{
							Message msg = new Message();
							msg.what = 100;
							msg.obj = strmsg;
							TalsaRen.Toast_handler.sendMessage(msg);
						}
						// Reached for every parsed code; for nonzero codes strdata stays empty.
						chooseSkinListener.oncomplete(code, strmsg, strdata);
					} catch (Exception e) 
					{
						// Catches JSON and number errors, for example a reply without code or with
						// code "x", and reports -1 with the exception text.
						chooseSkinListener.oncomplete(-1, e.toString(), "");
					}

				}
			});

		}

	}

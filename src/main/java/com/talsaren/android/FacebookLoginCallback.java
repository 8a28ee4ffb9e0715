/*
 * Reacts to session status changes: once a session is open it fetches the signed-in user's profile
 * asynchronously, stores the user id with the session's access token through TalsaRen.db, then
 * passes both to TalsaRen.FaceBook_autoRegist with the listener given at construction. A null or
 * unopened session only logs a message.
 */
package com.talsaren.android;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

// ** for facebook login **
	class FacebookLoginCallback implements Session.StatusCallback
	{
		/**
		 * Both fields are only passed on to FaceBook_autoRegist.
		 */
		private final Context context;
		private final TalsaRen.FaceBook_LoginListener facebookLoginListener;
		
		// 构造函数
		FacebookLoginCallback(Context mContext, TalsaRen.FaceBook_LoginListener listener)
		{
			this.context = mContext;
			this.facebookLoginListener = listener;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
			// The exception argument is not inspected; only an opened session goes on.
			if (session != null && session.isOpened()) 
			{
				// make request to the /me API
				final String accessToken = session.getAccessToken();

				// The access token is read into a final local first so the inner callback can send
				// it alongside the user id.
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() 
							{
								// callback after Graph API response with user
								// object
								@Override
								public void onCompleted(GraphUser user, Response response) 
								{
									Log.i("info", "111111");
									Log.i("user", user + "");
									// A failed /me request yields a null user; returning skips
									// storage and auto-registration, and the listener is not
									// called.
									if (user == null) {
										return;
									}
									String userid = user.getId() ;
									Log.i("user_id", userid);
									
									//插入数据库
			    		    		TalsaRen.db.insert_account_pwd(userid, accessToken);
			    		    		Cursor cursor = TalsaRen.db.select_account_Cursor();
			    		    		for(int i=0;i<cursor.getCount();i++){
			    		    			while (cursor.moveToNext() && cursor!=null) {
			        		    			int id = cursor.getColumnIndex("account");  
			        		    			cursor.getString(id);  
			        		    			Log.d("TalsaRen", userid);
			        		    		}
			    		    		}
			    		    		
									//facebook fast login
									TalsaRen.FaceBook_autoRegist(context, userid, accessToken, facebookLoginListener);
									
								}
							});
				
			} else
			{
				Log.i("token", "token不存在");
			}
		}
	}

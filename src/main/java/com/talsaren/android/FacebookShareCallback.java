/*
 * Once a session opens, fetches the current user asynchronously and, if one comes back, shows a
 * feed dialog prefilled with a name and a link. The dialog's outcome reaches the share listener as
 * one string: the post id on success, "publish_canceled" when the user cancels or closes it, or
 * "Error posting story" for any other failure. A null or unopened session only logs.
 */
package com.talsaren.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

class FacebookShareCallback implements Session.StatusCallback
	{
		private final Context context;
		/**
		 * Called once per dialog outcome, from the dialog's completion callback.
		 */
		private final TalsaRen.Facebook_shareListener fbShareListener;

		// 构造函数
		FacebookShareCallback(Context context, TalsaRen.Facebook_shareListener listener)
		{
			this.context = context;
			this.fbShareListener = listener;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
			if (session != null && session.isOpened()) 
			{
				// make request to the /me API
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() 
							{
								// callback after Graph API response with user
								// object
								@Override
								public void onCompleted(GraphUser user, Response response) 
								{
									Log.i("user", user + "");
									// With no user, no dialog is shown and the share listener is
									// never called.
									if (user == null) {
										return;
									}
									// The user id is only logged; the shared story does not use
									// it.
									String userid = user.getId() ;
									Log.i("user_id", userid);

									Bundle params = new Bundle();
									params.putString("name", "An example parameter");
								    params.putString("link", "https://developers.facebook.com/android");
									
								    // The dialog uses the active session rather than the session
								    // passed to call, and is hosted by the context given at
								    // construction.
								    WebDialog feedDialog = (
								        new WebDialog.FeedDialogBuilder(context,
								            Session.getActiveSession(),
								            params))
								        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

								            @Override
								            public void onComplete(Bundle values,
								                FacebookException error) {
								                // Example outcomes: no error with post_id "42"
								                // reports "42"; no error without post_id, or a
								                // cancel exception, reports "publish_canceled"; any
								                // other exception reports the fixed error text, so
								                // the listener cannot tell these two cancel paths
								                // apart.
								                if (error == null) {
								                    // When the story is posted, echo the success
								                    // and the post Id.
								                    final String postId = values.getString("post_id");
								                    if (postId != null) {
								                    	fbShareListener.onComplete(postId);
								                    } else {
								                        // User clicked the Cancel button
								                    	fbShareListener.onComplete("publish_canceled");
								                    }
								                } else if (error instanceof FacebookOperationCanceledException) {
								                    // User clicked the "x" button
								                	fbShareListener.onComplete("publish_canceled");
								                } else {
								                    // Generic, ex: network error
								                	fbShareListener.onComplete("Error posting story");
								                }
								            }

								        })
								        .build();
								        feedDialog.show();
								}
							});
				
			} else
			{
				Log.i("token", "token不存在");
			}
		}
	}

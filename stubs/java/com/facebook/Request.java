/*
 * Stand-in for the Facebook SDK's Request (sign-in is not rebuilt here): the /me request answers
 * with the user the open session signed in, on the main thread as the SDK does; without an access
 * token the request fails and answers no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session,
			final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(session.getAccessToken() == null ? null
						: new GraphUser(session.userId), new Response());
			}
		});
	}
}

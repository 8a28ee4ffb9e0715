/*
 * Stand-in for the Facebook SDK's feed dialog (sign-in and sharing are not rebuilt here): a
 * dialog with Share and Cancel; Share posts the story under a new post id, Cancel ends with no
 * post id, and closing the dialog otherwise ends as cancelled by the user.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int posts;

	private WebDialog(Context context, final OnCompleteListener listener) {
		super(context);
		LinearLayout buttons = new LinearLayout(context);
		final Button share = new Button(context);
		share.setText("Share");
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		buttons.addView(share);
		buttons.addView(cancel);
		setContentView(buttons);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				Bundle values = new Bundle();
				if (v == share) {
					values.putString("post_id", String.valueOf(++posts));
				}
				setOnCancelListener(null);
				dismiss();
				listener.onComplete(values, null);
			}
		};
		share.setOnClickListener(click);
		cancel.setOnClickListener(click);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(new Bundle(),
						new FacebookOperationCanceledException("closed"));
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private OnCompleteListener listener;

		/**
		 * Session and params are ignored here; the SDK's builder shows the feed that those params
		 * describe.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}
}

/*
 * Turns an alarm broadcast into a status-bar notification whose text, sound flag and id come from
 * the intent extras. The id is used both as the notification id and as the PendingIntent request
 * code, so a later alarm with the same id replaces the earlier notification and its launch intent.
 */
package org.cocos2dx.extensions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsaren.tw.sanguo.R;

import org.cocos2dx.qdhssg.game;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		String msg = bundle.getString("msg");
		boolean sound = bundle.getBoolean("sound");
		int id = bundle.getInt("id");
		NotificationManager notiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon, msg,
				System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (sound) {
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		}
		// A tap opens the game activity; FLAG_UPDATE_CURRENT refreshes any existing PendingIntent
		// with this request code instead of creating another.
		Intent newintent = new Intent(context, game.class);
		PendingIntent pi = PendingIntent.getActivity(context, id, newintent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context,
				context.getText(R.string.app_name), msg, pi);
		notiManager.notify(id, notification);

	}
}

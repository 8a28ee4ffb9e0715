/*
 * One counter in private preferences drives the ids. setNotifyAlarm raises it and uses the new
 * value as both the id extra and the PendingIntent request code. clearAll walks from the counter
 * down to 1 cancelling each code, then resets it to 0 and clears any shown notifications.
 */
package org.cocos2dx.extensions;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Local notifications: each alarm broadcasts to AlarmBroadCastReceiver with its own id, so
 * several stay separate; the ids handed out are kept so that clearAll can cancel them.
 */
public class NotifyAlarm {

	private static final String PREFS = "notify_alarm";
	private static final String COUNT = "count";

	public static void setNotifyAlarm(Context context, long delay, String msg,
			boolean sound) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		// Committed before the alarm is set, so two calls never share an id: after three alarms
		// COUNT is 3 and the next alarm uses 4.
		int id = prefs.getInt(COUNT, 0) + 1;
		prefs.edit().putInt(COUNT, id).commit();
		Intent intent = new Intent(context, AlarmBroadCastReceiver.class);
		intent.putExtra("msg", msg);
		intent.putExtra("sound", sound);
		intent.putExtra("id", id);
		// delay is in milliseconds on the elapsed clock, which keeps counting in sleep, and the
		// alarm wakes the device.
		alarms(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + delay, pending(context, id, intent));
	}

	public static void clearAll(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		for (int id = prefs.getInt(COUNT, 0); id > 0; id--) {
			// Cancelling matches on the request code and the receiver class, not on extras, so a
			// bare intent finds each alarm.
			alarms(context).cancel(pending(context, id, new Intent(context,
					AlarmBroadCastReceiver.class)));
		}
		prefs.edit().putInt(COUNT, 0).commit();
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static AlarmManager alarms(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pending(Context context, int id, Intent intent) {
		// FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same
		// code.
		return PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}

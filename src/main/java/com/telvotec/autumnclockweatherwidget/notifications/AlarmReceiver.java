/*
 * On each broadcast it builds a PendingIntent that opens ActivitySplash and posts it as a
 * notification that disappears once tapped.
 */
package com.telvotec.autumnclockweatherwidget.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvotec.autumnclockweatherwidget.R;
import com.telvotec.autumnclockweatherwidget.activities.ActivitySplash;

/**
 * Receives the reminder alarm set by the splash screen and posts a notification that opens the
 * splash screen when tapped.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * notify() with a fixed id replaces any notification still showing from an earlier alarm
	 * instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent splash = new Intent(context, ActivitySplash.class);
		// Request code 0 and no flags: equal intents to the same activity share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, splash, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.NOTIFICATION_CONTENT))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}

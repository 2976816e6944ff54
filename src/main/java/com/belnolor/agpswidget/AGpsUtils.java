/*
 * Static helpers shared by the activity, the service and the widget: a GPS-enabled check,
 * status-bar notifications keyed by id, and alarm scheduling for AGpsUpdateService.
 * scheduleUpdateAt and cancelScheduledUpdates build the same PendingIntent (request code 0, same
 * service intent). So the cancel removes the alarm set by the schedule, and each new schedule
 * replaces the earlier one.
 */
package com.belnolor.agpswidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import java.util.Date;

public class AGpsUtils {

	private static boolean debug = true;

	public static boolean isGpsEnabled(Context context) {
		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Posting again with an existing id replaces that notification. Tapping it opens AGpsActivity,
	 * and indeterminate makes it impossible for the user to clear.
	 */
	public static void showNotification(Context context, int notifyId, String text, boolean indeterminate) {
		String notifyTitle = context.getString(R.string.app_name);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, AGpsActivity.class),
				Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		Notification n = new Notification();
		if (indeterminate) {
			n.flags = Notification.FLAG_NO_CLEAR;
		}
		n.icon = R.drawable.ic_launcher;
		n.setLatestEventInfo(context, notifyTitle, text, contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, n);
	}

	public static void cancelNotification(Context context, int notifyId) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifyId);
	}

	/**
	 * The delay is last update plus interval minus now. For example, last update 30 minutes ago
	 * with a 60-minute interval gives a 30-minute delay; an overdue update gives a negative delay,
	 * so the alarm time is already past. An interval of zero only logs, and a negative one does
	 * nothing.
	 */
	public static void scheduleNextUpdate(Context context) {
		if (debug) {
			Log.d("AGpsUtils", "Scheduling next AGPS update");
		}
		long lastTime = AgpsSettings.getLastUpdate(context);
		long updateInterval = AgpsSettings.getRefreshIntervalMs(context);

		if (updateInterval > 0) {
			scheduleUpdateAt(context, lastTime + updateInterval - System.currentTimeMillis());
		} else if (updateInterval == 0) {
			if (debug) {
				Log.d("AGpsUtils", "User chooses 'Never' to auto inject AGPS data");
			}
		}
	}

	public static void scheduleUpdateAt(Context context, long delay) {
		// The delay is measured from now. RTC_WAKEUP uses wall-clock time and wakes the device
		// when the alarm fires.
		long when = System.currentTimeMillis() + delay;
		if (debug) {
			Log.d("AGpsUtils", "Scheduling next update at " + new Date(when));
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AGpsUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
	}

	public static void cancelScheduledUpdates(Context context) {
		if (debug) {
			Log.d("AGpsUtils", "Cleaning up: Clearing all pending alarms");
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AGpsUpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}
}

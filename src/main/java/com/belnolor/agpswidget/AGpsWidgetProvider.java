/*
 * Drives a home-screen widget that shows the last injection date and time; tapping the icon or
 * either text starts AGpsUpdateService. onReceive also handles connectivity changes and boot. When
 * a connection appears, it clears the waiting notification and starts the service if an update is
 * pending. That happens either because an earlier start lacked network or GPS, or because Wi-Fi
 * connected with the Wi-Fi option on. Unless a branch clears needUpdate, each broadcast ends by
 * scheduling the next alarm through AGpsUtils.scheduleNextUpdate.
 */
package com.belnolor.agpswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.RemoteViews;

public class AGpsWidgetProvider extends AppWidgetProvider {

	private static boolean debug = true;

	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, AGpsWidgetProvider.class);
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
		// When no widgets are placed, the id array is empty and nothing is updated.
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		if (debug) {
			Log.d("AGpsWidgetProvider", "updateWidget(" + appWidgetId + ")");
		}

		// A stored time of zero makes the formatter show the update-now message and 00:00:00.
		long lastUpdate = AgpsSettings.getLastUpdate(context);
		WidgetTextFormatter formatter = new WidgetTextFormatter(context, lastUpdate);
		String dateString = formatter.getDateText();
		String timeString = formatter.getTimeText();
		Intent i = new Intent(context, AGpsUpdateService.class);
		// This is the same PendingIntent the alarm uses, so a tap runs an injection right away.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget);
		updateViews.setTextViewText(R.id.mTextViewDate, dateString);
		updateViews.setTextViewText(R.id.mTextViewTime, timeString);
		updateViews.setOnClickPendingIntent(R.id.mImageView, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.mTextViewDate, pendingIntent);
		updateViews.setOnClickPendingIntent(R.id.mTextViewTime, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}

	/**
	 * Static, so the flag lasts only while the process lives. AGpsUpdateService sets it, and the
	 * connectivity branch below clears it.
	 */
	public static boolean updatePending = false;

	@Override
	public void onDisabled(Context context) {
        AGpsUtils.cancelScheduledUpdates(context);
    }

	@Override
	public void onEnabled(Context context) {
		AGpsUtils.scheduleNextUpdate(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (debug) {
			Log.d("AGpsWidgetProvider", "Received " + intent);
		}
		boolean needUpdate = true;

		// An interval of zero or less stops a connectivity event from rescheduling.
		long interval = AgpsSettings.getRefreshInterval(context);
		boolean injectWhenWifiConnected = AgpsSettings.isInjectWhenWifiConnected(context);

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (debug) {
				Log.d("AGpsWidgetProvider", "Got connectivity change, has connection: " + isConnected);
			}
			if (isConnected) {
				AGpsUtils.cancelNotification(context, 1);
				if ((injectWhenWifiConnected)
						&& (((NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)).getType() == ConnectivityManager.TYPE_WIFI)) {
					updatePending = true;
				}
				if (updatePending) {
					// The flag is cleared before starting, so one connectivity event starts the
					// service once.
					updatePending = false;
					context.startService(new Intent(context, AGpsUpdateService.class));
				}
				if (interval <= 0) {
					needUpdate = false;
				}
			} else {
				needUpdate = false;
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// After boot only the next update is rescheduled
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// The superclass routes this action to onUpdate; the update is still followed by
			// rescheduling.
			super.onReceive(context, intent);
		} else {
			// All other actions, including intents with no action, go to the superclass and skip
			// rescheduling.
			super.onReceive(context, intent);
			needUpdate = false;
		}

		if (needUpdate) {
			AGpsUtils.scheduleNextUpdate(context);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (debug) {
			Log.d("AGpsWidgetProvider", "onUpdate() { appWidgetIds.length = " + appWidgetIds.length + " }");
		}
		updateAllWidgets(context);
	}
}

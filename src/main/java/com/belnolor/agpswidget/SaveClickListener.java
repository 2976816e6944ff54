/*
 * Handles Save. It warns with a toast when no widget is placed, then applies the stored interval
 * to the alarm and closes the activity.
 */
package com.belnolor.agpswidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.a.a.a.au;
import com.google.a.a.a.p;

class SaveClickListener implements DialogInterface.OnClickListener {

	final AGpsActivity activity;

	SaveClickListener(AGpsActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
		ComponentName componentName = new ComponentName(activity, AGpsWidgetProvider.class);
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		// The toast only warns; saving and scheduling continue.
		if (appWidgetIds.length == 0) {
			Toast.makeText(activity, R.string.msg_add_a_widget, Toast.LENGTH_LONG).show();
		}

		long interval = AgpsSettings.getRefreshInterval(activity.context);

		// Zero removes any pending alarm. Any other value goes to scheduleNextUpdate, which
		// schedules nothing for a negative interval.
		if (interval == 0) {
			AGpsUtils.cancelScheduledUpdates(activity.context);
		} else {
			AGpsUtils.scheduleNextUpdate(activity.context);
		}
		
		p.a(activity.context).a(au.a("ui_action", "button_press", "save_button", null).a());
		activity.finish();
	}
}

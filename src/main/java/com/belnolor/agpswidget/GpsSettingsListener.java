/*
 * Handles "Yes" in the GPS-disabled prompt. It opens the system location settings, posts
 * notification 2 and a toast asking the user to enable GPS, and reopens the settings dialog when
 * showDialogEveryTime is set.
 */
package com.belnolor.agpswidget;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

class GpsSettingsListener implements DialogInterface.OnClickListener {
	
	final AGpsActivity activity;

	GpsSettingsListener(AGpsActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(i, 0);
		// This is the same id 2 that AGpsUpdateService clears once it finds GPS enabled.
		AGpsUtils.showNotification(activity.context, 2,
				activity.context.getString(R.string.msg_enable_gps), false);
		
		Toast.makeText(activity.context, R.string.msg_enable_gps, Toast.LENGTH_SHORT).show();
		
		if (activity.showDialogEveryTime) {
			activity.showSettingsDialog();
		}
	}
}

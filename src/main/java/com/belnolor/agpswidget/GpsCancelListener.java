/*
 * Handles "No" in the GPS-disabled prompt: it reopens the settings dialog only when
 * showDialogEveryTime is set.
 */
package com.belnolor.agpswidget;

import android.content.DialogInterface;

class GpsCancelListener implements DialogInterface.OnClickListener {
	
	final AGpsActivity activity;

	GpsCancelListener(AGpsActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.showDialogEveryTime) {
			activity.showSettingsDialog();
		}
	}
}

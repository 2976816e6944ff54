/*
 * Saves the show-every-time option as soon as it changes. When it is unchecked, a toast shows the
 * clear-app-data message, because later starts skip the dialog and go straight to the service.
 */
package com.belnolor.agpswidget;

import android.widget.CompoundButton;
import android.widget.Toast;

class ShowDialogCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AGpsActivity activity;

	ShowDialogCheckListener(AGpsActivity act) {
		this.activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AgpsSettings.setShowDialogEveryTime(activity, isChecked);
		if (isChecked == false) {
			Toast.makeText(activity, R.string.msg_clear_app_data, Toast.LENGTH_LONG).show();
		}
	}
}

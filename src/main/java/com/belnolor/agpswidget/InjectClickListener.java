/*
 * Handles the Inject button. With GPS on, it starts AGpsUpdateService and closes the activity;
 * with GPS off, it shows the GPS-disabled prompt, whose buttons may reopen the settings dialog.
 */
package com.belnolor.agpswidget;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.a.a.a.au;
import com.google.a.a.a.p;

class InjectClickListener implements DialogInterface.OnClickListener {

	final AGpsActivity activity;

	InjectClickListener(AGpsActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		p.a(activity.context).a(au.a("ui_action", "button_press", "inject_button", null).a());
		if (AGpsUtils.isGpsEnabled(activity.context)) {
			Intent intent = new Intent(activity.context, AGpsUpdateService.class);
			activity.context.startService(intent);
			activity.finish();
		} else {
			activity.showGpsDisabledDialog();
		}
	}
}

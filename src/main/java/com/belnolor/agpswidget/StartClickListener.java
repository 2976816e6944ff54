/*
 * Opens the settings dialog; AGpsActivity triggers it with performClick on its hidden start
 * button.
 */
package com.belnolor.agpswidget;

import android.view.View;

class StartClickListener implements View.OnClickListener {
	
    final AGpsActivity activity;

    StartClickListener(AGpsActivity act) {
        this.activity = act;
    }
	
	@Override
	public void onClick(View v) {
		activity.showSettingsDialog();
	}
}

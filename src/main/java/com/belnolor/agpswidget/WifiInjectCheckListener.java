/*
 * Saves the Wi-Fi option as soon as it changes; AGpsWidgetProvider reads it on each connectivity
 * broadcast to start an injection when Wi-Fi connects.
 */
package com.belnolor.agpswidget;

import android.widget.CompoundButton;

class WifiInjectCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AGpsActivity activity;

	WifiInjectCheckListener(AGpsActivity act) {
		this.activity = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AgpsSettings.setInjectWhenWifiConnected(activity, isChecked);
	}
}

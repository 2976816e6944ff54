/*
 * Saves the checked radio button id as the notification type. Ids are indices into the action type
 * array, and AGpsUpdateService compares that value with the NotifyMode values.
 */
package com.belnolor.agpswidget;

import android.widget.RadioGroup;

class ActionTypeListener implements RadioGroup.OnCheckedChangeListener {

	final AGpsActivity activity;

	ActionTypeListener(AGpsActivity act) {
		this.activity = act;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AgpsSettings.setNotificationType(activity, checkedId);
	}
}

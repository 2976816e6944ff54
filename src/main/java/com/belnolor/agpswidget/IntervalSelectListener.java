/*
 * Stores the interval picked in the spinner and refreshes the next-injection text in the open
 * dialog.
 */
package com.belnolor.agpswidget;

import android.view.View;
import android.widget.AdapterView;

class IntervalSelectListener implements AdapterView.OnItemSelectedListener {

	final AGpsActivity activity;

	/**
	 * This is the same array the activity searched for the initial position; every entry must
	 * parse as an int, or parseInt throws NumberFormatException.
	 */
	private final CharSequence[] values;

	IntervalSelectListener(AGpsActivity act, final CharSequence[] vals) {
		this.activity = act;
		this.values = vals;
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		int selectedInterval = Integer.parseInt(values[position].toString());
		AgpsSettings.setRefreshInterval(activity, selectedInterval);
		activity.updateNextInjectionTime();
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}

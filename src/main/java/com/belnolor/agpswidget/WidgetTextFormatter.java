/*
 * Turns a millisecond timestamp into the widget's date and time strings. A timestamp of zero or
 * less gives the update-now message and "00:00:00".
 */
package com.belnolor.agpswidget;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WidgetTextFormatter {

	private Context context;
	private long timestamp;
	/**
	 * The formats are shared by all instances and use a fixed US locale with the default time
	 * zone; the date comes out like "Mar 05" and the time on a 24-hour clock.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

	public WidgetTextFormatter(Context c, long time) {
		this.context = c;
		this.timestamp = time;
	}

	public String getDateText() {
		String updateNowMsg = context.getString(R.string.widget_msg_update_now);
		String dateStr = (this.timestamp > 0) ? dateFormat.format(this.timestamp) : updateNowMsg;

		return dateStr;
	}

	public String getTimeText() {
		String timeStr = (this.timestamp > 0) ? timeFormat.format(this.timestamp) : "00:00:00";

		return timeStr;
	}
}

/*
 * Stand-in for the tracker class of the analytics library the app was built with; no package
 * registry serves it. It builds nothing beyond what its callers pass and sends nothing over a
 * network: activity starts and stops and each hit are written to the log.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class p {

	private static p instance;

	/** The one tracker shared by the whole app. */
	public static synchronized p a(Context context) {
		if (instance == null) {
			instance = new p();
		}
		return instance;
	}

	/** Activity start. */
	public void a(Activity activity) {
		Log.i("Analytics", "activity start: " + activity.getClass().getName());
	}

	/** Activity stop. */
	public void b(Activity activity) {
		Log.i("Analytics", "activity stop: " + activity.getClass().getName());
	}

	/** Sends one hit. */
	public void a(Map<String, String> hit) {
		Log.i("Analytics", "hit: " + hit);
	}
}

/*
 * Runs one injection on a background thread while holding a partial wake lock. onPreExecute takes
 * the lock, and doInBackground calls service.injectAgpsData and wraps a nonzero timestamp in a
 * formatter. onPostExecute passes that formatter to handleResult. finishUpdate then reschedules
 * when there is a result, releases the lock and stops the service, which runs its onDestroy
 * report.
 */
package com.belnolor.agpswidget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

class UpdateTask extends AsyncTask {

	private PowerManager.WakeLock wakeLock;
	final AGpsUpdateService service;

	public UpdateTask(AGpsUpdateService service) {
		this.service = service;
		Log.d("AGpsUpdateService", this.getClass().getSimpleName() + "()");

		PowerManager pwrMgr = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null) {
			wakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AGpsUpdateService");
		}
	}

	private void finishUpdate(WidgetTextFormatter formatter) {
		if (formatter != null) {
			// reschedule next
			long interval = AgpsSettings.getRefreshIntervalMs(service.context);
			if (interval > 0) {
				// After success, the next alarm is one full interval from now. For example,
				// 3,600,000 ms runs the next injection in one hour.
				AGpsUtils.scheduleUpdateAt(service.context, interval);
			}

			// update widget time text
			Intent i = new Intent(service.context, AGpsWidgetProvider.class);
			service.sendBroadcast(i);
		}

		// The lock is released only if held. stopSelf runs on both paths, so the service ends
		// whether or not injection succeeded.
		if ((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

		service.stopSelf();
	}

	protected WidgetTextFormatter runUpdate() {
		Log.d("AGpsUpdateService", this.getClass().getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// Inject AGPS data
		long timeUpdated = service.injectAgpsData();

		WidgetTextFormatter formatter = null;
		if (timeUpdated > 0) {
			formatter = new WidgetTextFormatter(this.service, timeUpdated);
		}

		return formatter;
	}

	protected void handleResult(WidgetTextFormatter formatter) {
		Log.d("AGpsUpdateService", this.getClass().getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		if (formatter != null) {
			finishUpdate(formatter);
		} else {
			// give up
			cancel(true);
			finishUpdate(null);
		}
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return runUpdate();
	}

	@Override
	protected void onPostExecute(final Object result) {
		handleResult((WidgetTextFormatter) result);
	}

	@Override
	protected void onPreExecute() {
		Log.d("AGpsUpdateService", this.getClass().getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
}

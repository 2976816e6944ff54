/*
 * Runs one AGPS injection per start. onStartCommand checks connectivity and GPS through
 * isNetworkReady, then launches an UpdateTask whose background thread calls injectAgpsData. On
 * success, injectAgpsData stores the timestamp in AgpsSettings and refreshes the widgets, and the
 * task then reschedules and stops the service. onDestroy reports the outcome according to the
 * stored notification type, using the injectionSucceeded and started flags set during the run.
 * Notification id 0 carries the result, id 1 the waiting-for-network message and id 2 the
 * enable-GPS prompt.
 */
package com.belnolor.agpswidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.a.a.a.au;
import com.google.a.a.a.p;

public class AGpsUpdateService extends Service {

	/**
	 * Written on the task's background thread and read in onDestroy; it stays false unless both
	 * extra commands succeeded.
	 */
	private boolean injectionSucceeded;
	Context context;
	private UpdateTask updateTask;
	
	/**
	 * True only when onStartCommand launched a task. It keeps onDestroy from reporting "not
	 * supported" when the service stopped because of missing network or GPS.
	 */
	private boolean started;
	private p mGaInstance;
	
	/**
	 * Returns false in two cases: no connected network (notification 1 plus a toast) and a
	 * connected network with GPS off (notification 2). Both cases set
	 * AGpsWidgetProvider.updatePending, so the next connectivity broadcast starts the service
	 * again.
	 */
	private boolean isNetworkReady() {
		boolean needUpdate = true;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ((activeNetInfo != null) && activeNetInfo.isConnected()) {
			if (!AGpsUtils.isGpsEnabled(context)) {
				Log.d("AGpsUpdateService", "GPS is off");
				AGpsUtils.showNotification(context, 2,
						context.getString(R.string.msg_enable_gps), false);
				AGpsWidgetProvider.updatePending = true;
				needUpdate = false;
			} else {
				// With GPS on, any earlier enable-GPS notification is removed.
				AGpsUtils.cancelNotification(this, 2);
			}
		} else {
			Log.d("AGpsUpdateService", "No network connection is available for AGPS update");
			Log.d("AGpsUpdateService", "Show a notification of waiting for network");

			AGpsUtils.showNotification(context, 1,
					context.getString(R.string.msg_waiting_for_network_available), false);
			Toast.makeText(AGpsUpdateService.this, R.string.msg_waiting_for_network_available, Toast.LENGTH_LONG)
					.show();

			AGpsWidgetProvider.updatePending = true;
			needUpdate = false;
		}

		return needUpdate;
	}

	/**
	 * Both extra commands are sent even if the first fails, and success needs both to return true.
	 * It returns 0 on failure, which UpdateTask reads as no result and so skips rescheduling.
	 */
	final long injectAgpsData() {
		long lastUpdate = 0;
		String injectStatus = "";

		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean timeInjectionOK = lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);
		Log.d("AGpsUpdateService", "force_time_injection() = " + timeInjectionOK);

		boolean xtraInjectionOK = lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
		Log.d("AGpsUpdateService", "force_xtra_injection() = " + xtraInjectionOK);

		if (timeInjectionOK && xtraInjectionOK) {
			injectionSucceeded = true;
			lastUpdate = System.currentTimeMillis();
			AgpsSettings.setLastUpdate(AGpsUpdateService.this, lastUpdate);
			AGpsWidgetProvider.updateAllWidgets(context);

			injectStatus = "success";
		} else {
			injectionSucceeded = false;
			injectStatus = "failure";
		}

		// The finished label reads like "{broad:B, device:D, model:M}=success", with the board,
		// device and model values from Build.
		String device_info = "{" + "broad:" + Build.BOARD + ", " + "device:" + Build.DEVICE + ", " + "model:" + Build.MODEL;
		
		String analytics_category = "agps_injection";
		String analytics_action = injectStatus;
		String analytics_label = device_info + "}" + "=" + injectStatus;
		
		Log.d("AGpsUpdateService", analytics_label);
		
		mGaInstance.a(au.a(analytics_category, analytics_action, analytics_label, null).a());
		
		return lastUpdate;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("AGpsUpdateService", "onCreate()");
		context = this;
		
	    mGaInstance = p.a(this);
	}

	@Override
	public void onDestroy() {
		Log.d("AGpsUpdateService", "onDestroy()");

		// An unfinished task is cancelled with interruption; a cancelled AsyncTask does not run
		// onPostExecute.
		if (updateTask != null) {
			if (updateTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateTask.cancel(true);
				updateTask = null;
			}
		}

		int notifyType = AgpsSettings.getNotificationType(AGpsUpdateService.this);

		// StatusBar posts notification 0 with the result. ToastMessage clears 0 and shows a toast.
		// None clears 0 on success. In every mode, failure is reported only if a task was started.
		if (notifyType == NotifyMode.StatusBar.getValue()) {
			if (injectionSucceeded) {
				AGpsUtils.showNotification(this, 0,
						getString(R.string.msg_agps_injection_finished), false);
			} else {
				if (!injectionSucceeded && started) {
					AGpsUtils.showNotification(this, 0,
							getString(R.string.msg_agps_injection_is_not_supported), false);
					Toast.makeText(AGpsUpdateService.this, R.string.msg_agps_injection_is_not_supported, Toast.LENGTH_LONG)
						.show();
				}
			}
		} else if (notifyType == NotifyMode.ToastMessage.getValue()) {
			if (injectionSucceeded) {
				AGpsUtils.cancelNotification(this, 0);
				Toast.makeText(AGpsUpdateService.this, R.string.msg_agps_injection_is_proceeding, Toast.LENGTH_LONG)
						.show();
			} else {
				if (!injectionSucceeded && started) {
					AGpsUtils.cancelNotification(this, 0);
					Toast.makeText(AGpsUpdateService.this, R.string.msg_agps_injection_is_not_supported, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (notifyType == NotifyMode.None.getValue()) {
			if (injectionSucceeded) {
				AGpsUtils.cancelNotification(this, 0);
			} else {
				if (!injectionSucceeded && started) {
					Toast.makeText(AGpsUpdateService.this, R.string.msg_agps_injection_is_not_supported, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("AGpsUpdateService", "Got " + intent);
		// Redelivery is the default; a start that stops for lack of network uses START_NOT_STICKY
		// so the system does not restart it, and updatePending handles the retry instead.
		int ret = START_REDELIVER_INTENT;

		// A second start while a task is still running returns without creating another task.
		if (updateTask != null) {
			if (updateTask.getStatus() != AsyncTask.Status.FINISHED) {
				Log.d("AGpsUpdateService", "AGPS update is still active, not starting new update");
				return ret;
			}
		}

		if (!isNetworkReady()) {
			Log.d("AGpsUpdateService", "Service started, but shouldn't update ... stopping");
			ret = START_NOT_STICKY;
			started = false;
			stopSelf();
		} else {
			started = true;
			updateTask = new UpdateTask(this);
			updateTask.execute(new Void[0]);
		}

		return ret;
	}
}

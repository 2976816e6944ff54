/*
 * Runs AGpsUpdateService and UpdateTask under Robolectric and checks what an injection run leaves
 * behind: the stored last-update time, redrawn widgets, the next alarm, notifications, toasts,
 * AGpsWidgetProvider's pending flag and the wake lock. The static updatePending flag outlives a
 * single test, so setUp clears it. setUp also runs AsyncTask work on the calling thread, so a run
 * completes within startCommand and looper idling. RefusingLocationManager drives the failure
 * path.
 */
package com.belnolor.agpswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** AGpsUpdateService started as the widget, the activity and the alarm start it. */
@RunWith(RobolectricTestRunner.class)
public class AGpsUpdateServiceTest {

	/** A GPS chip that refuses both extra commands. */
	@Implements(LocationManager.class)
	public static class RefusingLocationManager extends ShadowLocationManager {
		/**
		 * Returns false for every provider and command, so the run sees each extra command fail
		 * and reports injection as not supported.
		 */
		@Implementation
		protected boolean sendExtraCommand(String provider, String command, Bundle extras) {
			return false;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AGpsWidgetProvider.updatePending = false;
		// Runnable::run makes doInBackground execute inline, with no background thread to wait
		// for.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Idling delivers onPostExecute, after which the service must have stopped itself. destroy
	 * then ends it, so each pass of assertReports gets a fresh service.
	 */
	private void run() {
		ServiceController<AGpsUpdateService> controller = Robolectric
				.buildService(AGpsUpdateService.class, new Intent(app, AGpsUpdateService.class)).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}

	private String notificationText(int id) {
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Runs once for each notification type and checks notification 0 and the latest toast. */
	private void assertReports(int[] notified, int[] toasted) {
		// The arrays are indexed by NotifyMode value, and 0 means that mode must post no
		// notification 0 or leave no toast. Notifications and toasts are cleared before each run,
		// so each mode is judged alone.
		for (NotifyMode mode : NotifyMode.values()) {
			AgpsSettings.setNotificationType(app, mode.getValue());
			app.getSystemService(NotificationManager.class).cancelAll();
			ShadowToast.reset();
			run();
			int i = mode.getValue();
			assertEquals(mode.name(), notified[i] == 0 ? null : app.getString(notified[i]), notificationText(0));
			assertEquals(mode.name(), toasted[i] == 0 ? null : app.getString(toasted[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void injectionStoresTimeRedrawsAndReschedules() {
		AgpsSettings.setRefreshInterval(app, 60);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// A placed widget lets the test check that the run redraws it.
		int widgetId = shadowOf(manager).createWidget(AGpsWidgetProvider.class, R.layout.appwidget);
		run();

		long lastUpdate = AgpsSettings.getLastUpdate(app);
		assertTrue(lastUpdate > 0);
		TextView time = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.mTextViewTime);
		assertEquals(new WidgetTextFormatter(app, lastUpdate).getTimeText(), time.getText().toString());
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// The test allows the alarm to land up to one minute beyond 60 minutes after the stored
		// last update.
		long sinceInjection = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - lastUpdate;
		assertTrue(sinceInjection >= 60 * 60_000L && sinceInjection < 61 * 60_000L);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> AGpsWidgetProvider.class.getName().equals(i.getComponent().getClassName())));
		// A successful run logs a hit whose map ends with the device model and =success.
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
				.anyMatch(log -> log.msg.contains("model:" + Build.MODEL + "}=success")));
		// The wake lock taken for the run is released when it ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void taskStartedWithoutArgumentsStillFinishes() {
		// Created without an intent or startCommand, so the task below runs with no arguments.
		ServiceController<AGpsUpdateService> controller = Robolectric.buildService(AGpsUpdateService.class).create();
		// execute with no arguments must still inject, stop the service and release the wake lock.
		new UpdateTask(controller.get()).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AgpsSettings.getLastUpdate(app) > 0);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void successIsReportedByNotificationType() {
		// Mode 0 posts msg_agps_injection_finished as notification 0 with no toast, mode 1 only
		// toasts msg_agps_injection_is_proceeding, and mode 2 reports neither.
		assertReports(new int[] { R.string.msg_agps_injection_finished, 0, 0 },
				new int[] { 0, R.string.msg_agps_injection_is_proceeding, 0 });
	}

	@Test
	@Config(shadows = RefusingLocationManager.class)
	public void failureIsReportedByNotificationType() {
		int notSupported = R.string.msg_agps_injection_is_not_supported;
		// On failure every mode toasts not-supported and mode 0 also posts it. No time is stored
		// and no alarm is set.
		assertReports(new int[] { notSupported, 0, 0 }, new int[] { notSupported, notSupported, notSupported });
		assertEquals(0, AgpsSettings.getLastUpdate(app));
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void noNetworkWaitsWithoutReport() {
		AgpsSettings.setNotificationType(app, NotifyMode.StatusBar.getValue());
		// A null active network is the no-network case.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		run();
		// Waiting uses notification 1 and sets updatePending so a later connection can retry,
		// while notification 0 stays empty.
		assertEquals(app.getString(R.string.msg_waiting_for_network_available), notificationText(1));
		assertEquals(app.getString(R.string.msg_waiting_for_network_available), ShadowToast.getTextOfLatestToast());
		assertTrue(AGpsWidgetProvider.updatePending);
		assertNull(notificationText(0));
	}

	@Test
	public void gpsOffWaitsWithoutInjecting() {
		// With GPS off, the run posts msg_enable_gps as notification 2, marks the update pending
		// and stores no injection time.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		run();
		assertEquals(app.getString(R.string.msg_enable_gps), notificationText(2));
		assertTrue(AGpsWidgetProvider.updatePending);
		assertEquals(0, AgpsSettings.getLastUpdate(app));
	}
}

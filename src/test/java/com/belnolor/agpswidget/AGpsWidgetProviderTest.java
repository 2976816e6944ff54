/*
 * Sends AGpsWidgetProvider the broadcasts Android would send through the application, then checks
 * what it draws, which alarm it leaves and when it starts AGpsUpdateService. Each delivery idles
 * the main looper, so the receiver has run before any assertion. updatePending is static state the
 * provider shares with the service, so setUp clears it. The connectivity tests set it to model an
 * injection that waited for a network.
 */
package com.belnolor.agpswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The placed widget, the broadcasts Android sends it, and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class AGpsWidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		AGpsWidgetProvider.updatePending = false;
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
	}

	/**
	 * sendBroadcast only queues delivery; the idle makes the receiver run now.
	 */
	private void deliver(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A connectivity change to a network of the given type, or to none when type is null. */
	private void connectivityChange(Integer type) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		if (type == null) {
			intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		} else {
			intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		}
		deliver(intent);
	}

	/**
	 * This consumes the next started-service entry, so each call sees only starts made since the
	 * last check.
	 */
	private boolean serviceStarted() {
		Intent started = shadowOf(app).getNextStartedService();
		return started != null && AGpsUpdateService.class.getName().equals(started.getComponent().getClassName());
	}

	private void deliverToProvider(String action) {
		// The explicit component delivers the widget lifecycle actions to the provider, as the
		// widget host would.
		deliver(new Intent(action).setComponent(new ComponentName(app, AGpsWidgetProvider.class)));
	}

	@Test
	public void widgetShowsLastInjectionAndTapInjects() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widgetId = shadowOf(manager).createWidget(AGpsWidgetProvider.class, R.layout.appwidget);
		View widget = shadowOf(manager).getViewFor(widgetId);
		// Before any injection the date shows widget_msg_update_now and the time 00:00:00.
		assertEquals(app.getString(R.string.widget_msg_update_now),
				((TextView) widget.findViewById(R.id.mTextViewDate)).getText().toString());
		assertEquals("00:00:00", ((TextView) widget.findViewById(R.id.mTextViewTime)).getText().toString());

		long injected = 1_700_000_000_000L;
		AgpsSettings.setLastUpdate(app, injected);
		// updateAllWidgets redraws from the stored time: the date as MMM dd and the time as
		// HH:mm:ss in US locale.
		AGpsWidgetProvider.updateAllWidgets(app);
		widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(new SimpleDateFormat("MMM dd", Locale.US).format(injected),
				((TextView) widget.findViewById(R.id.mTextViewDate)).getText().toString());
		assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.US).format(injected),
				((TextView) widget.findViewById(R.id.mTextViewTime)).getText().toString());

		// Each of the three views starts injection when tapped.
		for (int id : new int[] { R.id.mImageView, R.id.mTextViewDate, R.id.mTextViewTime }) {
			widget.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(serviceStarted());
		}
	}

	@Test
	public void enablingSchedulesAndDisablingCancels() {
		AgpsSettings.setRefreshInterval(app, 60);
		deliverToProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertTrue(alarms.getNextScheduledAlarm() != null);
		deliverToProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void connectionRunsPendingInjectionAndReschedules() {
		AgpsSettings.setRefreshInterval(app, 60);
		// Notification 1 stands for the waiting message the service posts when there is no
		// network.
		AGpsUtils.showNotification(app, 1, "waiting", false);
		AGpsWidgetProvider.updatePending = true;
		// Any connection cancels notification 1, starts the pending injection, clears the flag and
		// reschedules with the 60-minute interval.
		connectivityChange(ConnectivityManager.TYPE_MOBILE);
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
		assertTrue(serviceStarted());
		assertFalse(AGpsWidgetProvider.updatePending);
		assertTrue(alarms.getNextScheduledAlarm() != null);
	}

	@Test
	public void wifiOptionInjectsOnWifiConnectionOnly() {
		AgpsSettings.setInjectWhenWifiConnected(app, true);
		// With the WiFi option on, a mobile connection starts nothing but a WiFi connection does.
		// No interval is stored, so no alarm follows.
		connectivityChange(ConnectivityManager.TYPE_MOBILE);
		assertFalse(serviceStarted());
		connectivityChange(ConnectivityManager.TYPE_WIFI);
		assertTrue(serviceStarted());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void disconnectKeepsInjectionPending() {
		AgpsSettings.setRefreshInterval(app, 60);
		AGpsWidgetProvider.updatePending = true;
		// Losing the network starts nothing and keeps the injection pending, without scheduling an
		// alarm.
		connectivityChange(null);
		assertFalse(serviceStarted());
		assertTrue(AGpsWidgetProvider.updatePending);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void bootSchedulesAlarmThatStartsInjection() throws Exception {
		// With no interval stored, boot schedules nothing.
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.getNextScheduledAlarm());

		// With the last update a day ago and a 60-minute interval, the alarm is due at dayAgo +
		// 3,600,000 ms. That is already past, and it is expected as RTC_WAKEUP within one minute.
		long dayAgo = System.currentTimeMillis() - 24 * 60 * 60_000L;
		AgpsSettings.setLastUpdate(app, dayAgo);
		AgpsSettings.setRefreshInterval(app, 60);
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(Math.abs(alarm.triggerAtTime - (dayAgo + 60 * 60_000L)) < 60_000L);

		// Firing the alarm's PendingIntent must start the update service.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serviceStarted());
	}
}

/*
 * Drives AGpsActivity through Robolectric and checks its settings dialog: what it shows on launch,
 * which AgpsSettings values its check boxes, radio group and interval spinner write, and what its
 * Save and Inject buttons do. Each test calls launch to build the activity and capture the newest
 * alert dialog. It then clicks buttons through click, which drains the main looper so posted work
 * has run before the asserts. turnGpsOffAndAskToInject leaves the follow-up GPS question open, and
 * the last two tests answer it.
 */
package com.belnolor.agpswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launcher starts AGpsActivity and the user works its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AGpsActivityTest {

	/**
	 * Robolectric gives each test a fresh application, so settings start at their defaults and
	 * every system service and shadow is read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by launch. The controller supplies the activity for isFinishing checks, and dialog is
	 * the newest alert dialog right after setup, or null when the activity showed none.
	 */
	private ActivityController<AGpsActivity> controller;
	private AlertDialog dialog;

	private void launch() {
		// setup runs create, start and resume, so any dialog the activity opens is already shown
		// when the next line fetches the latest one.
		controller = Robolectric.buildActivity(AGpsActivity.class).setup();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper after the click lets handlers, toasts, notifications and service
	 * starts queued by the click land before the caller asserts.
	 */
	private static void click(AlertDialog alert, int which) {
		alert.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedService removes the entry it returns, so call this once per expected start.
	 */
	private void assertServiceStartedAndClosed() {
		assertEquals(AGpsUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * The analytics tracker writes each hit to the log under the Analytics tag, so a matching log
	 * line means the hit was sent.
	 */
	private static boolean analyticsSent(String label) {
		return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(label));
	}

	/**
	 * Disabling the GPS provider before launch sends Inject down the GPS-off branch. There the
	 * test expects a second dialog titled msg_gps_setting, no service started and the activity
	 * still open.
	 */
	private void turnGpsOffAndAskToInject() {
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.msg_gps_setting),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void launchShowsSettingsDialog() {
		launch();
		// The title is the app name with " v1.0" appended, and the dialog carries the launcher
		// icon.
		assertEquals(app.getString(R.string.app_name) + " v1.0", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		assertTrue(((CheckBox) dialog.findViewById(R.id.mCheckBox_ShowDialog)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.mCheckBox_InjectWhenConnectingToWiFi)).isChecked());
		RadioGroup group = dialog.findViewById(R.id.mRadioGroup);
		CharSequence[] types = app.getResources().getTextArray(R.array.actionsNotificationTypes);
		assertEquals(types.length, group.getChildCount());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], ((TextView) group.getChildAt(i)).getText());
		}
		// The checked id equals a NotifyMode value, so radio button ids are the mode indices;
		// ToastMessage is checked by default.
		assertEquals(NotifyMode.ToastMessage.getValue(), group.getCheckedRadioButtonId());
		// Spinner position 0 is the default, and its next-injection text is agps_refresh_manual
		// rather than a time.
		assertEquals(0, ((Spinner) dialog.findViewById(R.id.mSpinnerInterval)).getSelectedItemPosition());
		assertEquals(app.getString(R.string.agps_refresh_manual),
				((TextView) dialog.findViewById(R.id.mTextViewNextInjectionTime)).getText().toString());
		assertEquals(app.getString(R.string.btn_save), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals(app.getString(R.string.btn_inject), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void launchWithoutDialogInjectsAndFinishes() {
		// With the show-dialog option off, launch opens no dialog and goes straight to injection.
		AgpsSettings.setShowDialogEveryTime(app, false);
		launch();
		assertNull(dialog);
		assertServiceStartedAndClosed();
	}

	@Test
	public void checkBoxesStoreTheirOptions() {
		launch();
		// Unticking this box writes the option at once, with no Save, and toasts
		// msg_clear_app_data.
		dialog.findViewById(R.id.mCheckBox_ShowDialog).performClick();
		assertFalse(AgpsSettings.isShowDialogEveryTime(app));
		assertEquals(app.getString(R.string.msg_clear_app_data), ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.mCheckBox_InjectWhenConnectingToWiFi).performClick();
		assertTrue(AgpsSettings.isInjectWhenWifiConnected(app));
	}

	@Test
	public void radioButtonStoresItsIndex() {
		launch();
		RadioGroup group = dialog.findViewById(R.id.mRadioGroup);
		// Clicking the child at index StatusBar.getValue() stores that same index as the
		// notification type.
		group.getChildAt(NotifyMode.StatusBar.getValue()).performClick();
		assertEquals(NotifyMode.StatusBar.getValue(), AgpsSettings.getNotificationType(app));
	}

	@Test
	public void spinnerStoresMinutesAndShowsNextInjection() {
		// A fixed last update of 1,000,000,000 ms makes the next-injection text predictable.
		AgpsSettings.setLastUpdate(app, 1_000_000_000L);
		launch();
		((Spinner) dialog.findViewById(R.id.mSpinnerInterval)).setSelection(2);
		// Spinner selection callbacks are posted, so the looper must idle before the stored
		// interval is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, AgpsSettings.getRefreshInterval(app));
		// Position 2 stores 60 minutes, so the next injection is 1,000,000,000 + 60 × 60,000 =
		// 1,003,600,000 ms, shown through Date.toLocaleString.
		assertEquals(new Date(1_000_000_000L + 60 * 60_000L).toLocaleString(),
				((TextView) dialog.findViewById(R.id.mTextViewNextInjectionTime)).getText().toString());
	}

	@Test
	public void unknownStoredIntervalSelectsFirstEntry() {
		// An interval of 45 minutes matches no spinner entry, and the spinner falls back to
		// position 0.
		AgpsSettings.setRefreshInterval(app, 45);
		launch();
		assertEquals(0, ((Spinner) dialog.findViewById(R.id.mSpinnerInterval)).getSelectedItemPosition());
	}

	@Test
	public void saveSchedulesFromLastUpdateAndCloses() {
		AgpsSettings.setRefreshInterval(app, 60);
		AgpsSettings.setLastUpdate(app, 1_000_000_000L);
		launch();
		// Neutral is the Save button.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		// The alarm is expected at 1,000,000,000 + 3,600,000 ms, with up to one minute of drift
		// allowed.
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// the wall clock moves between the two reads of it in scheduleNextUpdate and scheduleUpdateAt
		assertTrue(Math.abs(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - (1_000_000_000L + 60 * 60_000L)) < 60_000L);
		assertEquals(app.getString(R.string.msg_add_a_widget), ShadowToast.getTextOfLatestToast());
		assertTrue(analyticsSent("save_button"));
		assertTrue(controller.get().isFinishing());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void saveWithManualIntervalCancelsAlarm() {
		// An alarm is set first, so the test can show that Save with the default manual interval
		// removes it.
		AGpsUtils.scheduleUpdateAt(app, 60_000L);
		launch();
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void injectWithGpsOnStartsServiceAndCloses() {
		launch();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(analyticsSent("inject_button"));
		assertServiceStartedAndClosed();
	}

	@Test
	public void answeringYesOpensLocationSettingsAndReturnsToDialog() {
		turnGpsOffAndAskToInject();
		// Yes opens location settings, posts notification 2 and a toast with msg_enable_gps, then
		// shows the settings dialog again, recognised by its radio group.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(controller.get()).getNextStartedActivity().getAction());
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
		assertEquals(app.getString(R.string.msg_enable_gps), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.msg_enable_gps), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mRadioGroup) != null);
	}

	@Test
	public void answeringNoReturnsToDialog() {
		turnGpsOffAndAskToInject();
		// No returns to a showing settings dialog.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing() && shown.findViewById(R.id.mRadioGroup) != null);
	}
}

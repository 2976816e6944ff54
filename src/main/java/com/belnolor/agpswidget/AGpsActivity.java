/*
 * Shows a settings dialog that reads and writes the injection preferences through AgpsSettings. If
 * the "show dialog every time" preference is off, it instead starts AGpsUpdateService and closes
 * at once. onCreate hides the start button, and onStart either clicks it in code, which opens
 * showSettingsDialog through StartClickListener, or hands off to the service. Each dialog control
 * gets a listener class that holds this activity and saves its setting as soon as it changes, so
 * values are stored before Save or Inject is pressed. The interval listener calls back into
 * updateNextInjectionTime, which needs nextInjectionText to be assigned first.
 */
package com.belnolor.agpswidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.a.a.a.p;

import java.util.Date;

public class AGpsActivity extends Activity {

	/**
	 * Set to this in onCreate; the listener classes and updateNextInjectionTime read it, so it is
	 * null until onCreate has run.
	 */
	Context context;
	private TextView nextInjectionText;
	private Button startButton;

	private AlertDialog dialog;
	/**
	 * Loaded in each onStart; GpsCancelListener and GpsSettingsListener read it to decide whether
	 * to reopen the settings dialog.
	 */
	boolean showDialogEveryTime;

	/**
	 * The view id is the item's index in the action type array, so the RadioGroup's checked id is
	 * the value that gets stored as the notification type.
	 */
	private RadioButton createRadioButton(String text, int id) {
		RadioButton rb = new RadioButton(this);
		rb.setText(text);
		rb.setId(id);
		return rb;
	}

	final void showSettingsDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.setting_dialog, null);

		// Show dialog checkbox
		CheckBox mCheckBox_ShowDialog = (CheckBox) view.findViewById(R.id.mCheckBox_ShowDialog);
		mCheckBox_ShowDialog.setChecked(showDialogEveryTime);
		mCheckBox_ShowDialog.setOnCheckedChangeListener(new ShowDialogCheckListener(this));

		// WiFi connection inject checkbox
		boolean isChecked = AgpsSettings.isInjectWhenWifiConnected(AGpsActivity.this);
		CheckBox mCheckBox_InjectWhenConnectingToWiFi = (CheckBox) view
				.findViewById(R.id.mCheckBox_InjectWhenConnectingToWiFi);
		mCheckBox_InjectWhenConnectingToWiFi.setChecked(isChecked);
		mCheckBox_InjectWhenConnectingToWiFi.setOnCheckedChangeListener(new WifiInjectCheckListener(this));

		// Action type
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.mRadioGroup);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		final CharSequence[] actionTypes = getResources().getTextArray(R.array.actionsNotificationTypes);
		// Going backwards and inserting each button at position 0 keeps them in array order ahead
		// of any views the layout already has: with three entries, index 2 goes in first, then 1
		// before it, then 0 before both.
		for (int i = actionTypes.length - 1; i >= 0; i--) {
			rg.addView(createRadioButton(actionTypes[i].toString(), i), 0, lp);
		}

		int checkedValue = AgpsSettings.getNotificationType(AGpsActivity.this);
		// This works because the button ids equal the array indices. The listener is attached
		// after this check, so the initial selection is not written back through it.
		rg.check(checkedValue);
		rg.setOnCheckedChangeListener(new ActionTypeListener(this));

		// Interval spinner
		Spinner spinner = (Spinner) view.findViewById(R.id.mSpinnerInterval);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.agps_refresh_interval_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		final CharSequence[] values = getResources().getTextArray(R.array.agps_refresh_interval_values);

		int selectedValue = AgpsSettings.getRefreshInterval(AGpsActivity.this);
		// Position 0 is kept when no entry matches the stored interval; if values repeat, the last
		// matching index wins.
		int selectedPosition = 0;

		for (int i = 0; i < values.length; i++) {
			if (Integer.parseInt(values[i].toString()) == selectedValue) {
				selectedPosition = i;
			}
		}

		spinner.setSelection(selectedPosition);
		// The same values array goes to the listener, so spinner position i always maps to
		// values[i].
		spinner.setOnItemSelectedListener(new IntervalSelectListener(this, values));

		// This must be assigned before updateNextInjectionTime, which writes to this view.
		nextInjectionText = (TextView) view.findViewById(R.id.mTextViewNextInjectionTime);
		updateNextInjectionTime();

		showDialog(view);
	}

	private void showDialog(View view) {
		// The dialog is kept in a field so onStop can dismiss it. It is not cancelable, so it
		// closes only through Save or Inject.
		dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(buildTitle()).setView(view)
				.setCancelable(false).setNeutralButton(R.string.btn_save, new SaveClickListener(this))
				.setPositiveButton(R.string.btn_inject, new InjectClickListener(this)).show();
	}

	/**
	 * The next time is the last update time plus the interval in milliseconds. For example, last
	 * 1,000,000 and interval 3,600,000 give a date at 4,600,000 ms. An interval of zero or less
	 * shows the manual-refresh text instead.
	 */
	final void updateNextInjectionTime() {
		long lastTime = AgpsSettings.getLastUpdate(context);
		long interval = AgpsSettings.getRefreshIntervalMs(context);

		String nextUpdateTime = getString(R.string.agps_refresh_manual);

		if (interval > 0) {
			nextUpdateTime = new Date(lastTime + interval).toLocaleString();
		}

		nextInjectionText.setText(nextUpdateTime);
	}

	final void showGpsDisabledDialog() {
		// Ask the user if they want to enable GPS?
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.msg_gps_setting);
		builder.setMessage(R.string.msg_turn_gps_on);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.msg_yes, new GpsSettingsListener(this));
		builder.setNegativeButton(R.string.msg_no, new GpsCancelListener(this));
		builder.show();
	}

	private String buildTitle() {
		// The package of this class is used as the application package name; if it is not found,
		// the title stays null.
		final String basePackageName = AGpsActivity.class.getPackage().getName();
		PackageInfo info;
		String title = null;
		try {
			info = getPackageManager().getPackageInfo(basePackageName, 0);
			title = getString(R.string.app_name) + " v" + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("AGpsActivity", title);
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AGpsActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		
		context = this;

		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		startButton = (Button) findViewById(R.id.mButtonStart);
		startButton.setOnClickListener(new StartClickListener(this));
		// The button is never visible; it is only clicked in code from onStart.
		startButton.setVisibility(View.GONE);
		
	}

	@Override
	public void onDestroy() {
		Log.d("AGpsActivity", "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// This is read again on every start, so a change made in the dialog applies the next time
		// the activity becomes visible.
		showDialogEveryTime = AgpsSettings.isShowDialogEveryTime(AGpsActivity.this);

		if (showDialogEveryTime) {
			startButton.performClick();
		} else {
			Intent intent = new Intent(this, AGpsUpdateService.class);
			startService(intent);
			// Nothing is shown in this branch; the activity closes right after handing the work to
			// the service.
			AGpsActivity.this.finish();
		}
		
		// This call is paired with the b call on the same object in onStop.
		p.a((Context) this).a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The dialog is null when it was never shown, for example when onStart took the finish
		// branch.
		if (dialog != null) {
			dialog.dismiss();
		}

		p.a((Context) this).b(this);
	}
}

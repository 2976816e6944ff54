/*
 * Launches AGpsActivity with default settings and prints the settings dialog: its title, check
 * boxes, notification-type radio buttons, spinner choice, next-injection text and button labels.
 * It then places one widget and prints its date and time text. It asserts nothing, so it serves
 * only as a console view of the first screens.
 */
package com.belnolor.agpswidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part, as Android does it: the launcher starts AGpsActivity, then a widget is placed.
 * Prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setup runs the activity to resumed, so its settings dialog is already the latest alert
		// dialog.
		Robolectric.buildActivity(AGpsActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		for (int id : new int[] { R.id.mCheckBox_ShowDialog, R.id.mCheckBox_InjectWhenConnectingToWiFi }) {
			CheckBox box = dialog.findViewById(id);
			// [x] marks a ticked box and [ ] an empty one.
			System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
		}
		RadioGroup group = dialog.findViewById(R.id.mRadioGroup);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			// (o) marks the checked notification type.
			System.out.println((button.isChecked() ? "(o) " : "( ) ") + button.getText());
		}
		Spinner spinner = dialog.findViewById(R.id.mSpinnerInterval);
		System.out.println("Refresh interval: " + spinner.getSelectedItem());
		TextView next = dialog.findViewById(R.id.mTextViewNextInjectionTime);
		System.out.println("Next injection: " + next.getText());
		System.out.println("Buttons: " + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + " | "
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// createWidget draws the widget through the provider. With no injection stored, it shows
		// the update-now text and 00:00:00.
		int widgetId = shadowOf(manager).createWidget(AGpsWidgetProvider.class, R.layout.appwidget);
		View widget = shadowOf(manager).getViewFor(widgetId);
		System.out.println("Widget: " + ((TextView) widget.findViewById(R.id.mTextViewDate)).getText() + " "
				+ ((TextView) widget.findViewById(R.id.mTextViewTime)).getText());
	}
}

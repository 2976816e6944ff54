/*
 * Keeps the widget's settings in one private SharedPreferences file, with a static setter and
 * getter for each key, so all callers share one store through any Context. Setters use commit,
 * which writes synchronously, so a getter called right afterwards sees the new value. Getters fall
 * back to fixed defaults for keys never written.
 */
package com.belnolor.agpswidget;

import android.content.Context;
import android.content.SharedPreferences;

public class AgpsSettings {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("AGPS_Injector", Context.MODE_PRIVATE);
	}
	
	public static void setRefreshInterval(Context context, int value) {
		SharedPreferences.Editor editor = AgpsSettings.getPreferences(context).edit();
		editor.putInt("refresh_interval", value);
		editor.commit();
	}

	public static void setLastUpdate(Context context, long date)
	{
        SharedPreferences.Editor editor = AgpsSettings.getPreferences(context).edit();
        editor.putLong("last_update", date);
        editor.commit();                
	}
	
	public static void setShowDialogEveryTime(Context context, boolean value) {
		SharedPreferences.Editor editor = AgpsSettings.getPreferences(context).edit();
		editor.putBoolean("show_dialog_everytime", value);
		editor.commit();
	}

	public static long getRefreshIntervalMs(Context context) {
		// Treats the stored interval as minutes and converts it to milliseconds, so 30 becomes 30
		// * 60 * 1000 = 1,800,000; an unset interval yields 0.
		return getRefreshInterval(context) * 60 * 1000;
	}
	
	public static void setNotificationType(Context context, int notifyMode) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt("notification_type", notifyMode);
		editor.commit();
	}
	
	public static void setInjectWhenWifiConnected(Context context, boolean value)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean("inject_when_connected_to_WiFi", value);
		editor.commit();
	}
	
	public static int getRefreshInterval(Context context) {
		return getPreferences(context).getInt("refresh_interval", 0);
	}
	
	public static long getLastUpdate(Context context) {
		// Returns 0 until an update time has been stored.
		return getPreferences(context).getLong("last_update", 0);
	}
	
	public static int getNotificationType(Context context) {
		// Holds the integer value of a NotifyMode and defaults to the toast mode when unset.
		return getPreferences(context).getInt("notification_type", NotifyMode.ToastMessage.getValue());
	}
	
	public static boolean isShowDialogEveryTime(Context context) {
		// Defaults to true, so the dialog shows until this is turned off.
		return getPreferences(context).getBoolean("show_dialog_everytime", true);
	}
	
	public static boolean isInjectWhenWifiConnected(Context context) {
		return getPreferences(context).getBoolean("inject_when_connected_to_WiFi", false);
	}
}

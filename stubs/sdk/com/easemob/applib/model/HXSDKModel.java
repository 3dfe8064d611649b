// Stand-in for the Easemob demo's HXSDKModel: the chat notification switches, kept in the app's preferences.
package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

public class HXSDKModel {
	private final SharedPreferences preferences;

	public HXSDKModel(Context context) {
		preferences = context.getSharedPreferences("hx_settings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean("msgNotification", true);
	}

	public void setSettingMsgNotification(boolean on) {
		preferences.edit().putBoolean("msgNotification", on).commit();
	}

	public boolean getSettingMsgSound() {
		return preferences.getBoolean("msgSound", true);
	}

	public void setSettingMsgSound(boolean on) {
		preferences.edit().putBoolean("msgSound", on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return preferences.getBoolean("msgVibrate", true);
	}

	public void setSettingMsgVibrate(boolean on) {
		preferences.edit().putBoolean("msgVibrate", on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return preferences.getBoolean("msgSpeaker", true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		preferences.edit().putBoolean("msgSpeaker", on).commit();
	}
}

/*
 * Shows the keyboard preferences and copies them into AppSettings. onCreate binds each preference
 * by key, fills the skin list from SkinManager, loads the stored values into the widgets and
 * starts ImeEngine if needed. Each change calls saveSettings and posts to SettingsSummaryHandler.
 * onPause saves again and persists the settings. It notifies DeviceInfo when the keyboard height
 * or charset changed, and schedules a restart when the skin changed. The three static flags carry
 * those changes from onPreferenceChange to onPause.
 */
package com.ixvarex.vivokb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.ixvarex.vivokb.config.ColorDialog;
import com.ixvarex.vivokb.config.SeekBarPreference;
import com.ixvarex.vivokb.data.KeyboardData;
import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.remote.BuildFlags;
import com.ixvarex.vivokb.remote.DeviceInfo;
import com.ixvarex.vivokb.skin.SkinManager;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private static String TAG = "SettingsActivity";

	/**
	 * Set when a chosen skin differs from the stored one. onPause clears it after scheduling the
	 * restart.
	 */
	public static Boolean restartRequired = false;

	public static Boolean keyboardHeightChanged = false;

	public static Boolean charsetChanged = false;

	private CheckBoxPreference soundPref;

	private CheckBoxPreference vibratePref;

	private CheckBoxPreference associatePref;

	private CheckBoxPreference chinaPref;

	ListPreference keyboardTypePref;

	ListPreference keyboardHeightPref;

	ListPreference charsetPref;

	ColorDialog handwriteColorPref;

	SeekBarPreference handwriteWidthPref;

	ListPreference skinPref;

	/**
	 * Each flag comes from comparing the widget with AppSettings before the setter overwrites it,
	 * so each comparison must stay ahead of its set. The keyboard type and height values are
	 * parsed as int, so a non-numeric entry throws NumberFormatException.
	 */
	private void saveSettings() {

		AppSettings.setSoundEnabled(soundPref.isChecked());
		AppSettings.setVibrateEnabled(vibratePref.isChecked());
		AppSettings.setAssociateEnabled(associatePref.isChecked());
		AppSettings.setChinaImeEnabled(chinaPref.isChecked());

		AppSettings.setKeyboardType(Integer.parseInt(keyboardTypePref
				.getValue()));

		AppSettings.setHandwriteColor(handwriteColorPref.getSelectedColor());
		AppSettings.setHandwriteWidth(handwriteWidthPref.getValue());
		AppSettings.setSkinName(skinPref.getValue());
		if (!charsetPref.getValue().equals(AppSettings.getImTypeSetting()))
			charsetChanged = true;
		AppSettings.setImTypeSetting(charsetPref.getValue());
		if (Integer.parseInt(keyboardHeightPref.getValue()) != AppSettings
				.getKeyboardHeight())
			keyboardHeightChanged = true;
		AppSettings.setKeyboardHeight(keyboardHeightPref.getValue());
	}

	/**
	 * Receives one message in onCreate and one after every change.
	 */
	private Handler handler = new SettingsSummaryHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(com.ixvarex.vivokb.R.xml.settings);

		PreferenceScreen screen = getPreferenceScreen();
		chinaPref = (CheckBoxPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_china_key));
		soundPref = (CheckBoxPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_sound_key));
		vibratePref = (CheckBoxPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_vibrate_key));
		associatePref = (CheckBoxPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_associate_key));
		keyboardTypePref = (ListPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_kbtype_key));
		charsetPref = (ListPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_charset_key));
		keyboardHeightPref = (ListPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_kbheight_key));

		handwriteColorPref = (ColorDialog) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_handwrite_color_key));
		handwriteWidthPref = (SeekBarPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_handwrite_width_key));
		skinPref = (ListPreference) screen
				.findPreference(getString(com.ixvarex.vivokb.R.string.setting_skin_key));

		// Skins are scanned before their names and values are handed to skinPref.
		SkinManager.init(this);
		SkinManager.scanSkins();

		skinPref.setEntries(SkinManager.getSkinNames());
		skinPref.setEntryValues(SkinManager.getSkinValues());

		charsetPref.setOnPreferenceChangeListener(this);
		keyboardHeightPref.setOnPreferenceChangeListener(this);
		handwriteColorPref.setOnPreferenceChangeListener(this);
		handwriteWidthPref.setOnPreferenceChangeListener(this);
		// The handwriting preferences were looked up before the category is removed, so
		// saveSettings still reads their values.
		if (!BuildFlags.DEBUG) {
			screen.removePreference(screen
					.findPreference("setting_handwrite_category"));
		}
		skinPref.setOnPreferenceChangeListener(this);
		keyboardTypePref.setOnPreferenceChangeListener(this);

		handler.sendMessage(handler.obtainMessage());

		// update status
		AppSettings.acquire(
				PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()),
				getApplicationContext().getResources());
		// Widgets are filled only after AppSettings.acquire has loaded the shared preferences.
		soundPref.setChecked(AppSettings.isSoundEnabled());
		vibratePref.setChecked(AppSettings.isVibrateEnabled());
		associatePref.setChecked(AppSettings.isAssociateEnabled());
		chinaPref.setChecked(AppSettings.isChinaImeEnabled());
		// Integers are formatted as strings to match the ListPreference entry values, so 2 becomes
		// "2".
		keyboardTypePref.setValue(String.format("%d",
				AppSettings.getKeyboardType()));
		charsetPref.setValue(AppSettings.getImTypeSetting());
		keyboardHeightPref.setValue(String.format("%d",
				AppSettings.getKeyboardHeight()));
		handwriteColorPref.setSelectedColor(AppSettings.getHandwriteColor());
		handwriteWidthPref.setValue(AppSettings.getHandwriteWidth());
		skinPref.setValue(AppSettings.getSkinName());

		KeyboardData.createUserDir();
		// Started only once, with the stored keyboard type.
		if (!ImeEngine.isInitialized()) {
			ImeEngine.initialize(getResources(),
					AppSettings.getKeyboardType());
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the acquire call in onCreate.
		AppSettings.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// saveSettings runs before save so that the last widget values are persisted. When both
		// height and charset changed, notifyUpdate is called twice.
		saveSettings();
		AppSettings.save();
		if (keyboardHeightChanged) {
			DeviceInfo.notifyUpdate();
			keyboardHeightChanged = false;
		}
		if (charsetChanged) {
			DeviceInfo.notifyUpdate();
			charsetChanged = false;
		}
		if (restartRequired) {
			Toast.makeText(getApplicationContext(), R.string.restart_ime, Toast.LENGTH_LONG).show();
			restartRequired = false;
			// Sends message 50 to restartHandler after 1000 ms, the same message
			// MyBroadcastReceiver sends.
			SkinManager.restartHandler.sendMessageDelayed(
			SkinManager.restartHandler.
			obtainMessage(50),1000L);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Runs before the preference stores newValue, so saveSettings() still saves the old values
		// and the new ones are saved in onPause(). The skin check compares the stored name with
		// newValue.
		saveSettings();
		if (preference == skinPref) {
			// compareTo is non-zero only when the new skin name differs from the stored one.
			if (AppSettings.getSkinName().compareTo((String) newValue) != 0) {
				restartRequired = true;
			}
		}
		// Returning true lets the preference store newValue.
		handler.sendMessage(handler.obtainMessage());
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Checks SettingsActivity against the static AppSettings. Values set before the activity opens
 * show up as checked boxes and summaries. Changes made through the preferences reach
 * SharedPreferences when the activity pauses. A pause posts message 205 to the handler registered
 * with DeviceInfo after some changes but not after others. AppSettings is acquired at the start
 * and released at the end, and the handler is unregistered, so later tests start without either.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.ixvarex.vivokb.remote.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/** As the list dialog does: the listener first, then the value. */
	private static void choose(ListPreference p, String value) {
		// A false return from the listener vetoes the choice and leaves the value unchanged. The
		// idle runs whatever the listener posted.
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value))
			p.setValue(value);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsSavesAndNotifies() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Acquired before the setters below, which write through it, and before the activity reads
		// it.
		AppSettings.acquire(prefs, c.getResources());
		AppSettings.setSoundEnabled(true);
		// Height "4" must show as "Highest", and "SanIm" as the charset summary "San".
		AppSettings.setKeyboardHeight("4");
		AppSettings.setImTypeSetting("SanIm");
		ActivityController<SettingsActivity> controller =
				Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = controller.get();
		CheckBoxPreference sound =
				(CheckBoxPreference) a.findPreference(a.getString(R.string.setting_sound_key));
		CheckBoxPreference associate =
				(CheckBoxPreference) a.findPreference(a.getString(R.string.setting_associate_key));
		assertTrue(sound.isChecked());
		assertFalse(associate.isChecked());
		assertEquals("26", a.keyboardTypePref.getValue());
		assertEquals("Highest", a.keyboardHeightPref.getSummary());
		assertEquals("San", a.charsetPref.getSummary());
		assertEquals("Default", a.skinPref.getSummary());
		assertEquals("0xff0000ff", a.handwriteColorPref.getSummary());
		assertEquals("50/100", a.handwriteWidthPref.getSummary());
		// Opening the activity leaves a "vivokb" directory in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "vivokb").isDirectory());

		// The handler has no handleMessage of its own, and its queue is checked with hasMessages
		// before any idle, so a posted 205 is still visible.
		Handler ime = new Handler(Looper.getMainLooper());
		DeviceInfo.setImeHandler(ime);
		sound.setChecked(false);
		associate.setChecked(true);
		choose(a.charsetPref, "My3Im");
		assertEquals("Myanmar3", a.charsetPref.getSummary());
		controller.pause();
		// After changes to sound, association and charset, the pause posts 205 and the three
		// values are saved under "Sound", "Associate" and "IMTypeSet".
		assertTrue(ime.hasMessages(205));
		assertFalse(prefs.getBoolean("Sound", true));
		assertTrue(prefs.getBoolean("Associate", false));
		assertEquals("My3Im", prefs.getString("IMTypeSet", ""));

		// Cleared so that the following checks see only what the next pauses post. A keyboard-type
		// change alone posts no 205, but a height change does.
		ime.removeMessages(205);
		controller.resume();
		choose(a.keyboardTypePref, "9");
		controller.pause();
		assertFalse(ime.hasMessages(205));
		// The list value "9" is stored as an int under "KbTypeInt", and height "1" as an int under
		// "KbHeight".
		assertEquals(9, prefs.getInt("KbTypeInt", 0));
		controller.resume();
		choose(a.keyboardHeightPref, "1");
		assertEquals("Low", a.keyboardHeightPref.getSummary());
		controller.pause();
		assertTrue(ime.hasMessages(205));
		assertEquals(1, prefs.getInt("KbHeight", 0));

		DeviceInfo.setImeHandler(null);
		controller.stop().destroy();
		AppSettings.release();
	}
}

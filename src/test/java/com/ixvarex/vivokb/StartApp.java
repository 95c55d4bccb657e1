/*
 * Runs the app from a JUnit test, driven by the "keys" system property. Without keys, it first
 * sets another package as the system's default input method, then opens DesktopActivity and prints
 * the text views of its window. With keys, each token is handled in order, and after each one the
 * editor text, the composition and the candidates are printed.
 */
package com.ixvarex.vivokb;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvarex.vivokb.config.DesktopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric (see README). Without -Dkeys it opens the launcher
 * screen and prints what it shows. With -Dkeys=... it starts the keyboard on an editor and taps
 * the keys: numbers are key codes, words are the keyboard picker's choices (mm26, en9, py26...).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		String keys = System.getProperty("keys", "");
		if (keys.length() == 0) {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.other/.Ime");
			print(Robolectric.setupActivity(DesktopActivity.class).getWindow().getDecorView(), "");
			return;
		}
		ImeHarness h = new ImeHarness();
		// Tokens are split on runs of commas and spaces; a token of digits only is a key code, and
		// any other token goes to pick.
		for (String key : keys.split("[, ]+")) {
			if (key.matches("\\d+"))
				h.tap(Integer.parseInt(key));
			else
				h.pick(key);
			System.out.println(key + " -> editor: \"" + h.text() + "\"  composing: \""
					+ h.ime.composingPresenter.getText() + "\"  candidates: " + h.candidates());
		}
	}

	/**
	 * Depth-first over the view tree. An invisible view is skipped along with everything under it.
	 * The indent is passed down unchanged, so all lines print flush.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			System.out.println(indent + v.getClass().getSimpleName() + (v.isEnabled() ? "" : " (disabled)")
					+ ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}

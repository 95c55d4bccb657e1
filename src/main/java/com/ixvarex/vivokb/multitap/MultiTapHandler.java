/*
 * Multi-tap text entry through static state. Each press of digit key 1 to 9 shows the next
 * character of that key's label as composing text. Pressing a different key commits the previous
 * character first, and 800 ms without a press lets TapTimeoutHandler commit it.
 */
package com.ixvarex.vivokb.multitap;

import android.os.Handler;
import android.view.inputmethod.InputConnection;

import com.ixvarex.vivokb.engine.ImeEngine;

public final class MultiTapHandler {

	private static String[] keyLabels = { "@1,.!?", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	static int lastKey = 0;
	static int tapIndex = 0;
	static InputConnection inputConnection;

	public static boolean handleKey(int keycode, InputConnection conn) {
		// only the character codes '1'..'9' cycle through letters
		if (keycode < 49 || keycode > 57) {
			return false;
		}

		inputConnection = conn;
		if (lastKey != keycode) {
			inputConnection.finishComposingText();
			lastKey = keycode;
			tapIndex = 0;
		}

		// Keycode 50 ('2') picks "abc2", so presses give a, b, c, 2 and then a again, because
		// tapIndex wraps by the label length.
		String label = keyLabels[keycode - 49];
		int charIndex = tapIndex % label.length();
		String labelToTap = label.substring(charIndex, charIndex + 1);
		if (ImeEngine.getShiftState() != 0) {
			labelToTap = labelToTap.toUpperCase();
		}
		conn.setComposingText(labelToTap, 1);

		// Each tap restarts the timeout, so the character commits 800 ms after the last press.
		timeoutHandler.removeMessages(1);
		timeoutHandler.sendEmptyMessageDelayed(1, 800);

		tapIndex++;
		return true;
	}

	/**
	 * Created when the class loads, so it posts to the looper of the thread that first uses this
	 * class.
	 */
	static Handler timeoutHandler = new TapTimeoutHandler();

}

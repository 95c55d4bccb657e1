/*
 * Describes the 26-key English letter mode. It passes the layout, numbers and "ABC" label up, and
 * is the only check that answers true is isEnglish.
 */
package com.ixvarex.vivokb.layouts;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * English letters on 26 keys, typed directly (engine mode 10).
 */
public final class EnglishAbcInputMode extends InputMode
{

	public EnglishAbcInputMode(KeyboardLayout keyboard) {
		super(keyboard, 13, 10, 26, "ABC");
	}

	@Override
	public final boolean isEnglish() {
		return true;
	}

	@Override
	public final boolean isChinese() {
		return false;
	}

	@Override
	public final boolean isHandWrite() {
		return false;
	}

}

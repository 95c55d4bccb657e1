/*
 * Describes the 26-key English word mode. It passes the layout, numbers and "SMA" label up, and
 * isEnglish is the only check that answers true.
 */
package com.ixvarex.vivokb.layouts;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * English words on 26 keys, typed or swiped (engine mode 21).
 */
public final class EnglishSmaInputMode extends InputMode
{

	public EnglishSmaInputMode(KeyboardLayout keyboard) {
		super(keyboard, 13, 21, 26, "SMA");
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

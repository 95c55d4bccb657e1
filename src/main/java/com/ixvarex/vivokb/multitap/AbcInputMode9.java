/*
 * Describes the nine-key English letter mode. XFMIme tests for this class and lets MultiTapHandler
 * take each key before the engine sees it.
 */
package com.ixvarex.vivokb.multitap;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * English letters on 9 keys by multi-tap (engine mode 10).
 */
public final class AbcInputMode9 extends InputMode
{

	public AbcInputMode9(KeyboardLayout keyboard) {
		super(keyboard, 13, 10, 9, "ABC");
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

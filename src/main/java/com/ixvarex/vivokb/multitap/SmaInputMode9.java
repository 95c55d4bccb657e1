/*
 * Describes the nine-key English word mode. It passes the layout, numbers and "SMA" label up, and
 * answers true only to isEnglish.
 */
package com.ixvarex.vivokb.multitap;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * English words on 9 keys, one tap per letter (engine mode 21).
 */
public final class SmaInputMode9 extends InputMode
{

	public SmaInputMode9(KeyboardLayout keyboard) {
		super(keyboard, 13, 21, 9, "SMA");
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

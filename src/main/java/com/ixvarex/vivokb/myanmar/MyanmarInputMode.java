/*
 * Describes the 26-key Myanmar mode. It passes the layout, numbers and Myanmar label up, and
 * answers false to English, Chinese and handwriting.
 */
package com.ixvarex.vivokb.myanmar;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Myanmar on 26 keys (engine mode 2).
 */
public final class MyanmarInputMode extends InputMode
{

	public MyanmarInputMode(KeyboardLayout keyboard) {
		super(keyboard, 66, 2, 26, "မြန်မာ");
	}

	@Override
	public final boolean isEnglish() {
		return false;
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

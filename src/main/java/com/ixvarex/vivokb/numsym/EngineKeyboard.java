/*
 * Describes the number and symbol mode. Its isNumeric is true, so XFMIme's 8050 key returns from
 * it to the previous mode instead of the saved main IM.
 */
package com.ixvarex.vivokb.numsym;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Number and symbol keys; in engine mode 22 the engine ignores keys, so key text is committed.
 */
public final class EngineKeyboard extends InputMode
{

	public EngineKeyboard(KeyboardLayout keyboard) {
		super(keyboard, 13, 22, 26, "123");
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

	@Override
	public final boolean isNumeric() {
		return true;
	}

}

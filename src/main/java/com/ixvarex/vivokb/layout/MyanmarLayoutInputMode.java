/*
 * Describes the nine-key Myanmar mode for InputMode and XFMIme. It passes the layout, numbers and
 * Myanmar label up, and answers false to English, Chinese and handwriting.
 */
package com.ixvarex.vivokb.layout;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Myanmar on 9 keys, one key per letter group (engine mode 3).
 */
public final class MyanmarLayoutInputMode extends InputMode
{

	public MyanmarLayoutInputMode(KeyboardLayout keyboard) {
		super(keyboard, 66, 3, 9, "မြန်မာ");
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

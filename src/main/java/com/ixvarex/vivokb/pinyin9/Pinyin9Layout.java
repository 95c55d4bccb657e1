/*
 * Describes the nine-key pinyin mode. It passes the layout, numbers and Chinese label up, and
 * isChinese is the only check that answers true.
 */
package com.ixvarex.vivokb.pinyin9;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Pinyin on 9 keys (engine mode 5).
 */
public final class Pinyin9Layout extends InputMode
{

	public Pinyin9Layout(KeyboardLayout keyboard) {
		super(keyboard, 8, 5, 9, "拼音");
	}

	@Override
	public final boolean isEnglish() {
		return false;
	}

	@Override
	public final boolean isChinese() {
		return true;
	}

	@Override
	public final boolean isHandWrite() {
		return false;
	}

}

/*
 * Input mode that binds a keyboard with fixed constructor values and constant flags; createPage
 * ignores its layer and returns a new DualFlag(false) on each call.
 */
package com.ixvarex.vivokb.pinyin26;

import com.ixvarex.vivokb.DualFlag;
import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Fixed flags: reports Chinese and handwriting, never English.
 */
public final class PinyinLayout26 extends InputMode
{

	public PinyinLayout26(KeyboardLayout keyboard) {
		super(keyboard, 8, 4, 26, "拼音");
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
		return true;
	}

	@Override
	public final DualFlag createPage(int layer) {
		return new DualFlag(false);
	}

}

/*
 * Describes the handwriting mode for InputMode and XFMIme. The constructor passes the layout, the
 * mode's numbers and its label up, and the overrides answer the type checks, with only isHandWrite
 * and isCandidateMode true.
 */
package com.ixvarex.vivokb.handwrite;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Myanmar handwriting (engine mode 30).
 */
public final class HandWriteMode extends InputMode
{

	public HandWriteMode(KeyboardLayout keyboard) {
		super(keyboard, 66, 30, 26, "လက်ရေး");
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
		return true;
	}

	/**
	 * Candidates come from the strokes, so the handwriting pad is shown.
	 */
	@Override
	public final boolean isCandidateMode() {
		return true;
	}

}

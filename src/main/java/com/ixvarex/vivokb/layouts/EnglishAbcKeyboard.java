/*
 * Loads the eng_abc_26 layout and keeps the shared 26-key behaviour unchanged.
 */
package com.ixvarex.vivokb.layouts;

import android.content.Context;

import com.ixvarex.vivokb.R;

public final class EnglishAbcKeyboard extends BaseKeyboard {

	public EnglishAbcKeyboard(Context inputMethodService) {
		super(inputMethodService, R.xml.eng_abc_26);
	}

}

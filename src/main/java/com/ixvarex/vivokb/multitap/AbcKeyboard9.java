/*
 * Loads the eng_abc_9 layout and keeps the shared nine-key behaviour unchanged.
 */
package com.ixvarex.vivokb.multitap;

import android.content.Context;

import com.ixvarex.vivokb.R;

public final class AbcKeyboard9 extends BaseKeyboard9 {

	public AbcKeyboard9(Context inputMethodService) {
		super(inputMethodService, R.xml.eng_abc_9);
	}

}

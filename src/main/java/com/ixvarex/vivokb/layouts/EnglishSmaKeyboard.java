/*
 * Loads the eng_sma_26 layout and, unlike the abc variant, reports itself as a full keyboard.
 */
package com.ixvarex.vivokb.layouts;

import android.content.Context;

import com.ixvarex.vivokb.R;

public final class EnglishSmaKeyboard extends BaseKeyboard {

	public EnglishSmaKeyboard(Context inputMethodService) {
		super(inputMethodService, R.xml.eng_sma_26);
	}

    @Override
    protected final boolean isFullKeyboard() {
        return true;
    }
}

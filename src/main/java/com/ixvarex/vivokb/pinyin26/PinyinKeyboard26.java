/*
 * Twenty-six-key pinyin layout with four rows and no smile key. It resizes several function-key
 * codes and makes five codes sticky while parsing.
 */
package com.ixvarex.vivokb.pinyin26;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ixvarex.vivokb.MappedKeyboard;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.R;

public final class PinyinKeyboard26 extends MappedKeyboard {

	public PinyinKeyboard26(Context actContext) {
		super(actContext, R.xml.pinyin_26);
	}

	@Override
	protected final boolean hasSmileKey() {
		return false;
	}

	
	@Override
	protected final int getRowCount(Resources res) {
		return 4;
	}

	@Override
	protected final int computeKeyWidth(Resources res, LayoutKey key,
			int keyboardWidth) {
		int width;
		final int code = key.codes[0];

		// These keys are one and a half wide, code 0 is half wide, 4116 is double wide
		if (code == 4117 || code == 4115
				|| code == 4103
				|| code == 4120 || code == 8047
				|| code == 8049 || code == 8048)
		{
			// Halving first truncates: a width of 91 gives 45 + 91 = 136 here, and code 0 gets 45.
			width = keyboardWidth / 2;
			width = width + keyboardWidth;
		}
		else if (code == 0)
		{
			width = keyboardWidth / 2;
		}
		else if (code == 4116)
		{
			width = keyboardWidth * 2;
		}
		else
		{
			width = super.computeKeyWidth(res, key,
					keyboardWidth);
		}

		return width;
	}
	
    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) 
    {
        LayoutKey key = (LayoutKey)super.createKeyFromXml(res, parent, x, y, parser);
        // Every sticky code is also one of the widened codes; of the widened codes, only 4115 and
        // 4103 stay non-sticky.
        if (key.codes[0] == 8048 || key.codes[0] == 8049 || key.codes[0] == 8047 || key.codes[0] == 4120 || key.codes[0] == 4117)
        	key.sticky = true;
        
        return key;
    }	
	
}

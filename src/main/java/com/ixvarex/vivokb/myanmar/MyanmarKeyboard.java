/*
 * Myanmar 26-key layout that reports itself as not a full keyboard. It marks codes 8048, 8051 and
 * 4117 sticky and doubles the width of code 4116, leaving other widths to the superclass.
 */
package com.ixvarex.vivokb.myanmar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.MappedKeyboard;
import com.ixvarex.vivokb.R;

public final class MyanmarKeyboard extends MappedKeyboard {

	public MyanmarKeyboard(Context actContext) {
		// The layout resource is picked from AppSettings once, at construction, so a later change
		// to the setting affects only keyboards created afterwards.
		super(actContext, AppSettings.isMy3ImSelected()
				? R.xml.myanmar3_26 : R.xml.zawgyi_26);
	}

	@Override
	protected final boolean isFullKeyboard() {
		return false;
	}	
	
	@Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) 
    {
        LayoutKey key = (LayoutKey)super.createKeyFromXml(res, parent, x, y, parser);
        
        final int code = key.codes[0];
        if (code == 8048 || code == 8051 || code == 4117)
        	key.sticky = true;
        
        return key;
    }	
   
	@Override
	protected final int computeKeyWidth(Resources res, LayoutKey key,
			int keyboardWidth) 
	{
		int width;
		final int code = key.codes[0];

		if (code == 4116)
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
}

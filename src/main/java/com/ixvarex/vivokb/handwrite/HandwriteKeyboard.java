/*
 * Handwriting keyboard layout loaded from R.xml.handwrite that maps no hardware keys. handleKey
 * throws UnmappedKeyException for every keycode, and refreshFromEngine does nothing. The layout
 * uses 5 rows in portrait and 4 otherwise, and always reports caps lock. It widens a few key codes
 * depending on orientation and marks some keys sticky while they are parsed.
 */
package com.ixvarex.vivokb.handwrite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.ixvarex.vivokb.KeyboardLayout;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.UnmappedKeyException;

public final class HandwriteKeyboard extends KeyboardLayout 
{
	public HandwriteKeyboard(Context context) 
	{
		super(context, R.xml.handwrite);
	}
	
	@Override
	public final void refreshFromEngine() 
	{
	}
	
	@Override
	public final int handleKey(int keycode, KeyEvent keyEvent) throws UnmappedKeyException 
	{
		throw new UnmappedKeyException("keycode : " + keycode + " doesn't have a defined MyKey");
	}
	
	@Override
	protected final int getRowCount(Resources res) 
	{
		// Any orientation other than portrait, including undefined, gets 4 rows.
		return res.getConfiguration().orientation ==
			Configuration.ORIENTATION_PORTRAIT ? 5 : 4;
	}
		
	@Override
	protected final boolean isCapsLocked() {
		return true;
	}
		
	@Override
	protected final int computeKeyWidth(Resources res, LayoutKey key, int keyboardWidth) 
	{
		//Portrait: keys 4117, 4115 and 8048 are a third wider, 4116 is double wide
		//Landscape: keys 4115 and 4117 are double wide, the rest keep the given width
		
		int width;	
		final int code = key.codes[0];
		
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (code == 4117 || code == 4115 || code == 8048)
			{			
				// For a given width of 90, this yields 90 + 30 = 120.
				width = keyboardWidth + keyboardWidth / 3;			
			}
			else if (code == 4116)
			{
				width = keyboardWidth * 2;
			}
			else
			{
				width = super.computeKeyWidth(res, key, keyboardWidth);
			}
		}
		else
		{
			if (code == 4115 || code == 4117)
			{
				width = keyboardWidth * 2;
			}
			else
			{
				// In landscape the superclass width is never consulted, unlike in portrait.
				width = keyboardWidth;
			}
		}

		return width;
	}


    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) 
    {
        LayoutKey key = (LayoutKey)super.createKeyFromXml(res, parent, x, y, parser);
        final int code = key.codes[0];
        if (code == 8049 || code == 8048 || code == 8051 || code == 4117)
        	key.sticky = true;

        // Keys whose label contains a comma or a period also become sticky; keys without a label
        // are checked by code only.
        if (key.label != null)
        {
        	String label = key.label.toString();
        	if (label.contains(",") || label.contains("."))
        	{
        		key.sticky = true;
        	}
        }
        
        return key;
    }
}

/*
 * Nine-key pinyin layout on a grid of 4 rows and 5 columns that always reports caps lock, disables
 * auto-capitalization and ignores engine refreshes. Key widths come from computeKeyWidth.
 * getKeyPadding builds one padding rectangle from display metrics and caches it for the life of
 * the object.
 */
package com.ixvarex.vivokb.pinyin9;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.MappedKeyboard;
import com.ixvarex.vivokb.R;

public final class Pinyin9Keyboard extends MappedKeyboard 
{

	public Pinyin9Keyboard(Context actContext) 
	{
		super(actContext, R.xml.pinyin_9);
	}

	@Override
	protected final int getRowCount(Resources res) 
	{
		return 4;
	}
	
	@Override
	protected final int getColumnCount() 
	{
		return 5;
	}
		
	@Override
	protected final boolean isCapsLocked() {
		return true;
	}
	
	@Override
	protected final boolean isAutoCapable() {
		return false;
	}	

	@Override
	protected final int computeKeyWidth(Resources res,
			LayoutKey key, int keyboardWidth) 
	{
		//Edge keys and keys 8047 and 4117 take three quarters of the width,
		//the other keys about seven sixths
		final int edgeWidth = keyboardWidth / 4 * 3;
		// Dividing first truncates early: for 100, edgeWidth = 25 * 3 = 75, extraWidth = 25 * 2 /
		// 3 = 16, so width = 116.
		final int extraWidth = keyboardWidth / 4 * 2 / 3;	
		
		int width = keyboardWidth + extraWidth;
		
		final int code = key.codes[0];
		
        // These two codes are checked before the edge flags, so they get edgeWidth wherever they
        // sit in a row.
        if (code == 8047 || code == 4117)
        {        	
        	width = edgeWidth;
        }
        else
        {
        	// Keys with either edge flag get the narrower edgeWidth, like 8047 and 4117.
        	if (((key.edgeFlags & Keyboard.EDGE_LEFT) != 0) || 
        		((key.edgeFlags & Keyboard.EDGE_RIGHT) != 0))
        	{
        		width = edgeWidth;
        	}
        }        
        
        return width;
	}
	
	/**
	 * Filled on first use and never reset, so a later rotation or setting change still returns the
	 * first size.
	 */
	private Rect cachedRect = null;
	
    @Override
    protected final Rect getKeyPadding(Resources res) 
    {
    	if (cachedRect == null)
    	{
	        DisplayMetrics dm = res.getDisplayMetrics();
	        
	        // Three quarters of a column, minus the gap: 1080 / 5 = 216, / 4 = 54, * 3 = 162, and
	        // then the x gap is subtracted.
	        final int width = dm.widthPixels / 5 / 4 * 3 - res.getDimensionPixelSize(R.dimen.keyboard_key_xgap);
	        {
	        	final int keyboardRowHeight = AppSettings.getKeyboardRowHeight(res);
	        	final int keyboardHeight = dm.heightPixels * keyboardRowHeight / 100;
	        	// For 1920 pixels at a row height of 40, keyboardHeight is 768 and keyHeight is
	        	// 768 / 4 * 3 = 576, before the y gap is subtracted.
	        	final int keyHeight = keyboardHeight /4 * 3;
	        	
	        	final int height = keyHeight - res.getDimensionPixelSize(R.dimen.keyboard_key_ygap);
	        	
		        Rect padding = new Rect();
		        padding.left = 0;
		        // With left and top at 0, right and bottom carry the width and height themselves.
		        padding.right = padding.left + width;
		        padding.top = 0;
		        padding.bottom = padding.top + height;
		        
		        cachedRect = padding;        
	        }
    	}  	
    	
        return cachedRect;
    } 	
    
    @Override
    public final void refreshFromEngine() 
    {
    }   
    
    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) 
    {
        LayoutKey key = (LayoutKey)super.createKeyFromXml(res, parent, x, y, parser);
        if (key.codes[0] == 8049 || key.codes[0] == 8051 || key.codes[0] == 8048 || key.codes[0] == 8047 || key.codes[0] == 4117)
        	key.sticky = true;
        
        return key;
    }    
}

/*
 * Builds a number and symbol keyboard from XML on a grid of 6 columns and 4 rows, marks its
 * mode-return and 4117 keys sticky, and maps one hardware key combination. Subclasses reuse all of
 * this by passing their own layout resource.
 */
package com.ixvarex.vivokb.numsym;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;

import com.ixvarex.vivokb.KeyboardLayout;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.UnmappedKeyException;

/**
 * Digits and common symbols in six columns and four rows. Their keys carry text, which is
 * committed as it is (engine mode 22); 8050 goes back to the previous mode.
 */
public class NumLayout extends KeyboardLayout {

	public NumLayout(Context context) {
		this(context, R.xml.num_sym);
	}

	/**
	 * Protected so that ShanNumLayout can load its own XML with the same grid and key handling.
	 */
	protected NumLayout(Context context, int layoutResId) {
		super(context, layoutResId);
	}

	@Override
	protected final int getRowCount(Resources res) {
		return 4;
	}

	@Override
	protected final int getColumnCount() {
		return 6;
	}

	@Override
	protected final Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		LayoutKey key = (LayoutKey) super.createKeyFromXml(res, parent, x, y, parser);
		// Keys 8050 and 4117 get the Keyboard.Key sticky flag, which marks toggle keys.
		if (key.codes[0] == 8050 || key.codes[0] == 4117)
			key.sticky = true;
		return key;
	}

	/**
	 * Only Shift+Space is mapped (4176, back as 8050); hardware digits go to the editor as they
	 * are.
	 */
	@Override
	public final int handleKey(int keycode, KeyEvent event) throws UnmappedKeyException {
		// Shift+Space returns 4176, which XFMIme toggles between the main IM and English. Every
		// other key throws, so onKeyDown falls back to the default handling and the key reaches
		// the editor as an event.
		if (event.isShiftPressed() && keycode == KeyEvent.KEYCODE_SPACE)
			return 4176;
		throw new UnmappedKeyException("keycode : " + keycode + " doesn't have a defined MyKey");
	}
}

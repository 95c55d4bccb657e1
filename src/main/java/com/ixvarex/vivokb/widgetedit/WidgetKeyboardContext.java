/*
 * Binds the widget_edit XML layout to a fixed grid of two rows and five columns, and turns down
 * every hardware key, so only on-screen taps reach its actions.
 */
package com.ixvarex.vivokb.widgetedit;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.ixvarex.vivokb.KeyboardLayout;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.UnmappedKeyException;

/**
 * Editing keys in two rows of five: cursor moves (the DPAD key codes, sent as key events) and
 * select all, cut, copy, paste (the android.R.id context menu actions).
 */
public final class WidgetKeyboardContext extends KeyboardLayout {

	public WidgetKeyboardContext(Context context) {
		super(context, R.xml.widget_edit);
	}

	@Override
	protected final int getRowCount(Resources res) {
		// Fixed, whatever the resources passed in.
		return 2;
	}

	@Override
	protected final int getColumnCount() {
		return 5;
	}

	/**
	 * A thrown UnmappedKeyException is how a layout declines a key; ModesTest expects it for
	 * KEYCODE_1.
	 */
	@Override
	public final int handleKey(int keycode, KeyEvent event) throws UnmappedKeyException {
		// Every hardware key goes to the editor as it is.
		throw new UnmappedKeyException("keycode : " + keycode + " doesn't have a defined MyKey");
	}
}

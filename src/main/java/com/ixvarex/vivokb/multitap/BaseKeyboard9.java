/*
 * Shared base for the nine-key layouts: four rows of five columns, no automatic capitalization and
 * caps reported as locked. Key widths depend on whether a key sits on a row edge. Key padding is
 * sized from the screen metrics and cached. The language key is relabelled on mode changes, and
 * keys with digit codes change label case with shift. As in the 26-key base, only shift+space maps
 * to a code.
 */
package com.ixvarex.vivokb.multitap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.KeyboardLayout;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.UnmappedKeyException;

public abstract class BaseKeyboard9 extends KeyboardLayout {

	public BaseKeyboard9(Context inputMethodService, int keyboardResId) {
		super(inputMethodService, keyboardResId);
	}

	@Override
	protected final int getRowCount(Resources res) {
		return 4;
	}
	
	@Override
	protected final int getColumnCount() {
		return 5;
	}

	@Override
	protected final boolean isAutoCapable() {
		return false;
	}

    @Override
    protected final boolean isCapsLocked() {
        return true;
    }

	@Override
	protected final int computeKeyWidth(Resources res, LayoutKey key, int keyboardWidth) {

		int width = keyboardWidth;
		// Inner keys get the base plus one sixth and edge keys get three quarters, in integer
		// steps. A base of 100 gives 116 inside and 75 at an edge.
		if ((((key.edgeFlags & Keyboard.EDGE_LEFT) == 0) && ((key.edgeFlags & Keyboard.EDGE_RIGHT) == 0))) {
			width = width / 4 * 2 / 3 + width;
		} else {
			width = width / 4 * 3;
		}

		int k = key.codes[0];
		switch (k) {
		case 8047:
		case 8049:
		case 4104:
		case 4105:
			// These four codes get a third of an edge width plus an inner width, (75 + 116) / 3 =
			// 63 for a base of 100, and skip the superclass rule.
			width = (keyboardWidth / 4 * 3 + (keyboardWidth / 4 * 2 / 3 + keyboardWidth)) / 3;
			break;
		default:
			// Other keys pass the adjusted width, not the raw base, to the superclass.
			width = super.computeKeyWidth(res, key, width);
		}

		return width;
	}

	private Rect bounds = null;

	@Override
	protected final Rect getKeyPadding(Resources res) {
		// Computed on the first call only; later calls return the same Rect even if the display
		// metrics change.
		if (bounds == null) {
			DisplayMetrics dm = res.getDisplayMetrics();
			// Three quarters of one fifth of the screen width, minus the horizontal gap: 480
			// pixels gives 72 before the gap. Height works the same way from the row-height
			// percentage, so 800 pixels at 10 percent gives 60 before the vertical gap.
			int width = dm.widthPixels / 5 / 4 * 3 - res.getDimensionPixelSize(R.dimen.keyboard_key_xgap);
			int height = dm.heightPixels * AppSettings.getKeyboardRowHeight(res)/100 / 4 * 3 - res.getDimensionPixelSize(R.dimen.keyboard_key_ygap);
			Rect padding = new Rect();
			padding.left = 0;
			padding.right = padding.left + width;
			padding.top = 0;
			padding.bottom = padding.top + height;
			bounds = padding;
		}
		return bounds;
	}

	@Override
	protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
		LayoutKey key = (LayoutKey) super.createKeyFromXml(res, parent, x, y, parser);

		if (key.codes[0] == 8049 || key.codes[0] == 8050
				|| key.codes[0] == 4117) {
			key.sticky = true;
		}

		// Any label containing a zero character makes the key sticky, not only the 0 key.
		if (key.label != null && key.label.toString().contains("0")) {
			key.sticky = true;
		}

		// the language switch key, relabelled in onModeChanged()
		if (key.codes[0] == 8050) {
			labelKey = key;
		}

		return key;
	}

	@Override
	public final int handleKey(int keycode, KeyEvent event) throws UnmappedKeyException {
		// Same as the 26-key base: shift+space gives 4176 and every other key throws.
		int ret = 0;
		if (event.isShiftPressed()) {
			switch (keycode) {
				case KeyEvent.KEYCODE_SPACE:
					ret = 4176;
					break;
				default:
					throw new UnmappedKeyException("keycode : " + keycode + " doesn't have a defined MyKey");
			}
		} else {
			throw new UnmappedKeyException("keycode : " + keycode + " doesn't have a defined MyKey");
		}

		return ret;
	}

	private LayoutKey labelKey;

	@Override
	public final void onModeChanged() {
        // The layout must contain a key with code 8050; only the last such key parsed is
        // relabelled.
        if (AppSettings.getMainIm().contains("Myanmar"))
		    labelKey.label = "MM";
        else
			labelKey.label = "中文";
	}

	@Override
	public boolean setShifted(boolean shifted) {
		// A label such as "Abc" becomes "ABC" or "abc". Keys outside the digit codes keep their
		// labels, and the superclass still records the shift state.
		for (Key key : getKeys()) {
			int k = key.codes[0];
			// only keys with the character codes '0'..'9'
			if (key.label == null || k < 48 || k > 57) {
				continue;
			}

			String label = key.label.toString();
			if (shifted) {
				key.label = label.toUpperCase();
			} else {
				key.label = label.toLowerCase();
			}

		}

		return super.setShifted(shifted);
	}

}

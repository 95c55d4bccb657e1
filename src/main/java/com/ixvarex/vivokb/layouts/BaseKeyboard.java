/*
 * Shared base for the 26-key layouts: a fixed four-row grid, custom widths for a few key codes,
 * sticky behaviour for three codes, and a language key whose label follows the main input method
 * setting. Physical keys map only shift+space, and all others raise UnmappedKeyException for the
 * caller to handle.
 */
package com.ixvarex.vivokb.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.KeyboardLayout;
import com.ixvarex.vivokb.LayoutKey;
import com.ixvarex.vivokb.UnmappedKeyException;

public abstract class BaseKeyboard extends KeyboardLayout {

    public BaseKeyboard(Context inputMethodService, int keyboardResId) {
        super(inputMethodService, keyboardResId);
    }

    @Override
    protected final int getRowCount(Resources res){
		return 4;
	}

	@Override
	protected final int computeKeyWidth(Resources res, LayoutKey key, int keyboardWidth) {
		// keyboardWidth is the base width passed in. With a base of 100, codes 4117, 4115, 4103
		// and 8050 get 150, code 0 gets 50 and 4116 gets 200; other codes use the superclass rule.
		int width = 0;
		int k = key.codes[0];
		switch (k) {
			case 4117:
			case 4115:
			case 4103:
			case 8050:
				width = keyboardWidth / 2 + keyboardWidth;
				break;
			case 0:
				width = keyboardWidth / 2;
				break;
			case 4116:
				width = keyboardWidth * 2;
				break;
			default:
                width = super.computeKeyWidth(res, key, keyboardWidth);
		}

		return width;
	}

	@Override
	protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y,
			XmlResourceParser parser) {
		LayoutKey key = (LayoutKey) super.createKeyFromXml(res, parent, x, y, parser);

		// Keys with these codes toggle and stay pressed instead of acting once.
		if (key.codes[0] == 8049 || key.codes[0] == 8050
				|| key.codes[0] == 4117) {
			key.sticky = true;
		}

		if (key.text != null) {
			String text = key.text.toString();
			if (text.contains(".") || text.contains(",") || text.contains("?") || text.contains("@")) {
				// punctuation keys get no special handling
			}
		}

		// the language switch key, relabelled in onModeChanged()
		if (key.codes[0] == 8050) {
			labelKey = key;
		}

		return key;
	}

	@Override
	public final int handleKey(int keycode, KeyEvent event) throws UnmappedKeyException {
		// Only shift+space yields a code, 4176; every unshifted key throws.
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
        // The layout must contain a key with code 8050; if several exist, only the last one parsed
        // is relabelled.
        if (AppSettings.getMainIm().contains("Myanmar")) {
		    labelKey.label = "MM";
        } else
			labelKey.label = "中文";
    }

}

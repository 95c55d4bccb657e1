/*
 * Wraps a keyboard layout as the editing InputMode with fixed constructor values, and reports it
 * as neither English, Chinese nor handwriting.
 */
package com.ixvarex.vivokb.widgetedit;

import com.ixvarex.vivokb.InputMode;
import com.ixvarex.vivokb.KeyboardLayout;

/**
 * Text editing keys (cursor moves and the clipboard); engine mode 22 ignores keys.
 */
public final class WidgetMode extends InputMode
{

	public WidgetMode(KeyboardLayout keyboard) {
		// 22 is the engine mode that ModesTest reads back through getLayoutRes.
		super(keyboard, 13, 22, 26, "Edit");
	}

	@Override
	public final boolean isEnglish() {
		return false;
	}

	@Override
	public final boolean isChinese() {
		return false;
	}

	@Override
	public final boolean isHandWrite() {
		return false;
	}

}

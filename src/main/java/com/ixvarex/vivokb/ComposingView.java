/*
 * A text view that holds the composition string XFMIme gives it, and clear() empties it.
 * ComposingPopup measures this view and uses the result to size its popup.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the composition above the keyboard, in the popup that ComposingPopup places.
 */
public class ComposingView extends TextView {

	public ComposingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void clear() {
		setText("");
	}

	/**
	 * ComposingPopup measures this view directly, with layout constants as specs, to size its
	 * popup to the text.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

/*
 * Subclasses KeyboardView with only the layout-inflation constructor, adding no behaviour.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.util.AttributeSet;

public class MyKeyboardView extends KeyboardView {

	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

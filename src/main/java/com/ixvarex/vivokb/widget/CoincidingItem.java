/*
 * One row of a CoincidingContainer, inflated from a layout that holds a button. The row has two
 * modes: commit mode sends its literal text, and key mode sends its raw text together with an
 * index code. setup must run first, because it finds the button that setCommitText and setKeyLabel
 * write to.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.engine.ImeEngine;

public class CoincidingItem extends LinearLayout implements View.OnClickListener {
	private Button textButton = null;
	private int itemWidth;
	private int keyCode;
	/**
	 * Picks which SymbolListener method a tap calls. It is set by whichever of setCommitText or
	 * setKeyLabel ran last.
	 */
	private boolean commitMode = false;
	private String text = null;
	private SymbolListener listener;

	public CoincidingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setup(SymbolListener l, int w) {
		itemWidth = w;
		textButton = (Button) findViewById(R.id.CoincidingItemText);
		textButton.setOnClickListener(this);
		listener = l;
	}

	public final void setCommitText(String s) {
		text = s;
		commitMode = true;
		textButton.setText(s);
		textButton.setClickable(true);
	}
	
	/**
	 * Only the displayed label is converted. text keeps the raw syllable for sendKeyCode. The
	 * settings checks run in order and the first selected method wins, and if none is selected the
	 * label falls back to upper case.
	 */
	public final void setKeyLabel(String s, int code, boolean shouldMap) {
		keyCode = code;
		text = s;
		commitMode = false;
		if (shouldMap) {
			if (AppSettings.isSanImSelected()) {
				textButton.setText(ImeEngine.mapToLegacyFont(s));
			} else if (AppSettings.isMy3ImSelected()) {
				textButton.setText(ImeEngine.mapToMyanmar3(s));
			} else if (AppSettings.isZawImSelected()) {
				textButton.setText(ImeEngine.mapToZawgyi(s));
			} else {
				textButton.setText(s.toUpperCase());
			}
		} else {
			textButton.setText(s.toUpperCase());
		}
		textButton.setClickable(true);
	}
	
	@Override
	public void onClick(View v) {
		// A row that setup has not linked to a listener ignores taps.
		if (listener != null) {
			if (commitMode) {
				listener.commitText(text);
			} else {
				listener.sendKeyCode(text, keyCode);
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the width given to setup and keeps the height from normal measuring.
		setMeasuredDimension(itemWidth, getMeasuredHeight());
	}
}

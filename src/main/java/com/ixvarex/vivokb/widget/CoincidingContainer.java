/*
 * Shows a scrolling vertical list of tappable rows for an input method, built from one of two
 * sources. refreshItems makes one row per syllable that ImeEngine currently reports, and
 * showSymbols makes one row per punctuation symbol for a language. Each row calls back into this
 * class through SymbolListener. A symbol row's text goes to the stored InputConnection, and a
 * syllable row's index goes to the KeyCodeListener. setBoundsAndListener must run before either
 * list is built, because every row's width and this view's measured size come from those bounds.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.engine.ImeEngine;

import java.util.regex.Pattern;

public class CoincidingContainer extends ScrollView implements View.OnClickListener,
		SymbolListener {
	/**
	 * The ScrollView's only child. Every rebuild clears it and adds rows to it.
	 */
	private LinearLayout container;
	/**
	 * Stays null until setBoundsAndListener. createItem reads its width unguarded, while onMeasure
	 * falls back to normal measuring while it is null.
	 */
	private Rect bounds = null;
	private InputConnection inputConnection = null;
	private KeyCodeListener keyListener = null;

	public CoincidingContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}
	
	/**
	 * Each row is as wide as the bounds plus this view's horizontal padding, the same width
	 * onMeasure gives the container. For example, bounds 300 wide with padding 10 and 10 give rows
	 * 320 wide.
	 */
	private CoincidingItem createItem() {
		CoincidingItem i = (CoincidingItem) LayoutInflater.from(getContext()).inflate(
				R.layout.coinciding_item, null);
		i.setup(this, bounds.width() + getPaddingLeft() + getPaddingRight());
		return i;
	}

	public final void refreshItems() {
		// Clearing first keeps rows from an earlier build or a symbol list from piling up.
		container.removeAllViews();
		int count = ImeEngine.getSyllableCount();
		// language code 66 is the Myanmar input
		boolean shouldMap =
			ImeEngine.getLanguage() == 66;
		for (int i = 0; i < count; i++) {
			String s = ImeEngine.getSyllables(i);
			CoincidingItem item = createItem();
			// The loop index becomes the row's key code, so the engine gets back the position of
			// the tapped syllable. A count of 0 leaves the list empty.
			item.setKeyLabel(s, i, shouldMap);
			container.addView(item);
		}
	}
	
	public final void setBoundsAndListener(Rect b, KeyCodeListener l) {
		keyListener = l;
		bounds = b;
	}

	/**
	 * Keeps conn for later commitText calls. An unknown langCode leaves s empty, so no rows are
	 * shown.
	 */
	public final void showSymbols(InputConnection conn, int langCode) {
		inputConnection = conn;
		container.removeAllViews();
		String s = "";
		// language codes: 13 English, 66 Myanmar, 8 Chinese
		if (langCode == 13) {
			s = ".`,`?`!`'`@`\u2026`:`;`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";
		} else if (langCode == 66) {
			s = "\u104B`\u104A`\u104C`\u104D`\u104E\u1004\u103A\u1038`\u104F`\u1024`.`,`?`!`'`@`\u2026`:`;`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";
			if (!AppSettings.isMy3ImSelected()) {
				s = "\u104B`\u104A`\u104C`\u104D`\u104E`\u104F`\u1024`.`,`?`!`'`@`\u2026`:`;`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";
			}
		} else if (langCode == 8) {
			s = "\u3002`\uFF0C`\uFF1F`\uFF01`\u2019`@`\u2026`\uFF1A`\uFF1B`\"`/`_`-`+`=`\\`~`^`#`*`%`&`|`$";
		}
		// Splitting on backticks with a limit of 50 gives at most 50 tokens, and the last one
		// keeps any remaining text.
		Pattern pattern = Pattern.compile("`");
		String[] tokens = pattern.split(s, 50);
		for (String t : tokens) {
			// Skips empty tokens, such as the single empty token from an empty string or the ones
			// made by two backticks in a row.
			if (t.length() <= 0) continue;
			CoincidingItem i = createItem();
			i.setCommitText(t);
			container.addView(i);
		}
	}

	@Override
	public final void commitText(String s) {
		// The connection is set only by showSymbols, so taps that arrive before that commit
		// nothing.
		if (inputConnection != null) {
			inputConnection.commitText(s, 1);
		}
	}
	
	@Override
	public final void sendKeyCode(String s, int code) {
		// The asserts run only when assertions are enabled. Otherwise keyListener must already
		// have been set through setBoundsAndListener before a key row is tapped.
		assert s.length() == 1;
		assert keyListener != null;
		keyListener.onKeyCode(code);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The parent measure still runs so the children get measured. The size is then replaced,
		// e.g. bounds 300x200 with padding 10 on every side give 320x220.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (bounds != null) {
			setMeasuredDimension(bounds.width() + getPaddingLeft()
					+ getPaddingRight(),
					bounds.height() + getPaddingTop() + getPaddingBottom());
		}
	}
}

/*
 * Builds the input modes, each wrapping a keyboard created with the given context. The keyboard
 * type chooses between two layout families.
 */
package com.ixvarex.vivokb;

import android.content.Context;

import com.ixvarex.vivokb.layouts.EnglishAbcInputMode;
import com.ixvarex.vivokb.layouts.EnglishAbcKeyboard;
import com.ixvarex.vivokb.layouts.EnglishSmaInputMode;
import com.ixvarex.vivokb.layouts.EnglishSmaKeyboard;
import com.ixvarex.vivokb.multitap.AbcInputMode9;
import com.ixvarex.vivokb.multitap.AbcKeyboard9;
import com.ixvarex.vivokb.multitap.SmaInputMode9;
import com.ixvarex.vivokb.multitap.SmaKeyboard9;
import com.ixvarex.vivokb.myanmar.MyanmarInputMode;
import com.ixvarex.vivokb.myanmar.MyanmarKeyboard;
import com.ixvarex.vivokb.pinyin26.PinyinKeyboard26;
import com.ixvarex.vivokb.pinyin26.PinyinLayout26;
import com.ixvarex.vivokb.pinyin9.Pinyin9Keyboard;
import com.ixvarex.vivokb.pinyin9.Pinyin9Layout;

public final class ImeFactory
{
	/**
	 * Any value other than 26 gives the engine from the layout package.
	 */
	public static InputMode createPrimaryEngine(Context context, int kbType) {
		if(kbType==26)
			return new MyanmarInputMode(new MyanmarKeyboard(context));
		else
			return new com.ixvarex.vivokb.layout.MyanmarLayoutInputMode(new com.ixvarex.vivokb.layout.MyanmarKeyboard(context));
	}
	
	/**
	 * Any value other than 26 gives the nine-key Pinyin engine.
	 */
	public static InputMode createSecondaryEngine(Context context, int kbType) {
		if(kbType==26)
			return new PinyinLayout26(new PinyinKeyboard26(context));
		else
			return new Pinyin9Layout(new Pinyin9Keyboard(context));		
	}
	
	/**
	 * Only 26 and 9 produce an engine; any other type returns null, so callers must check.
	 */
	public static InputMode createThirdEngine(Context context, int kbType) {
		if(kbType==26)
			return new EnglishAbcInputMode(new EnglishAbcKeyboard(context));
		else if(kbType==9)
			return new AbcInputMode9(new AbcKeyboard9(context));
		return null;
	}
	
	/**
	 * Same rule as the third engine: types other than 26 or 9 return null.
	 */
	public static InputMode createFourthEngine(Context context, int kbType) {
		if(kbType==26)
			return new EnglishSmaInputMode(new EnglishSmaKeyboard(context));
		else if(kbType==9)
			return new SmaInputMode9(new SmaKeyboard9(context));
		return null;
	}
}

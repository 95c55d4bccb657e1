/*
 * Maps hardware key events to internal key codes for the layout keyboards. Letters become
 * lowercase character codes, and a few keys become numeric codes. Punctuation is reported by
 * throwing PunctuationKeyException with the text, and unsupported keys throw UnmappedKeyException,
 * so callers must handle both. Keys built from XML whose text holds certain punctuation or "@" get
 * the function key skin background.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.ixvarex.vivokb.skin.SkinManager;

/**
 * This keyboard translates hardware key codes to internal key codes in its
 * <code>handleKey</code> method, and gives keys with punctuation text the
 * function key background.
 */
public abstract class MappedKeyboard extends KeyboardLayout
{

	/**
	 * The constructor.
	 * 
	 * @param context
	 *            The installing context.
	 * @param layoutTemplateId
	 *            The layout template
	 */
	public MappedKeyboard(Context context, int layoutTemplateId)
	{
		super(context, layoutTemplateId);
	}

	
	/**
	 * @see com.ixvarex.vivokb.KeyboardLayout#handleKey(int,
	 * android.view.KeyEvent)
	 */
	@Override public final int handleKey(int keyCode, KeyEvent event)
			throws UnmappedKeyException, PunctuationKeyException
	{
		int key = 0;
		boolean shift = event.isShiftPressed();
		// Shift with space is tested before Alt, so Shift+Alt+Space still yields 4176.
		if (shift && KeyEvent.KEYCODE_SPACE == keyCode)
			key = 4176;
		else if (event.isAltPressed())
		{
			// With Alt, a few number and comma keys throw punctuation, L maps to 4120, and any
			// other key throws UnmappedKeyException.
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_0:
					throw new PunctuationKeyException("\uff09");
				case KeyEvent.KEYCODE_1:
					throw new PunctuationKeyException("\uff01");
				case KeyEvent.KEYCODE_9:
					throw new PunctuationKeyException("\uff08");
				case KeyEvent.KEYCODE_L:
					key = 4120;
					break;
				case KeyEvent.KEYCODE_COMMA:
					throw new PunctuationKeyException("\uff1f");
				default:
					throw new UnmappedKeyException("keycode : " + keyCode
						+ " doesn't have a defined MyKey");
			}
		}
		else if (shift)
		{
			// Shift with any key other than space is rejected.
			throw new UnmappedKeyException("keycode : " + keyCode
				+ " doesn't have a defined MyKey");
		}
		else
		{
			switch (keyCode)
			{
				// Each letter gives its lowercase character code, e.g. KEYCODE_A returns 'a',
				// which is 97.
				case KeyEvent.KEYCODE_A:
					key = 'a';
					break;
				case KeyEvent.KEYCODE_B:
					key = 'b';
					break;
				case KeyEvent.KEYCODE_C:
					key = 'c';
					break;
				case KeyEvent.KEYCODE_D:
					key = 'd';
					break;
				case KeyEvent.KEYCODE_E:
					key = 'e';
					break;
				case KeyEvent.KEYCODE_F:
					key = 'f';
					break;
				case KeyEvent.KEYCODE_G:
					key = 'g';
					break;
				case KeyEvent.KEYCODE_H:
					key = 'h';
					break;
				case KeyEvent.KEYCODE_I:
					key = 'i';
					break;
				case KeyEvent.KEYCODE_J:
					key = 'j';
					break;
				case KeyEvent.KEYCODE_K:
					key = 'k';
					break;
				case KeyEvent.KEYCODE_L:
					key = 'l';
					break;
				case KeyEvent.KEYCODE_M:
					key = 'm';
					break;
				case KeyEvent.KEYCODE_N:
					key = 'n';
					break;
				case KeyEvent.KEYCODE_O:
					key = 'o';
					break;
				case KeyEvent.KEYCODE_P:
					key = 'p';
					break;
				case KeyEvent.KEYCODE_Q:
					key = 'q';
					break;
				case KeyEvent.KEYCODE_R:
					key = 'r';
					break;
				case KeyEvent.KEYCODE_S:
					key = 's';
					break;
				case KeyEvent.KEYCODE_T:
					key = 't';
					break;
				case KeyEvent.KEYCODE_U:
					key = 'u';
					break;
				case KeyEvent.KEYCODE_V:
					key = 'v';
					break;
				case KeyEvent.KEYCODE_W:
					key = 'w';
					break;
				case KeyEvent.KEYCODE_X:
					key = 'x';
					break;
				case KeyEvent.KEYCODE_Y:
					key = 'y';
					break;
				case KeyEvent.KEYCODE_Z:
					key = 'z';
					break;
				// Comma and period are delivered as punctuation through the exception message, not
				// as a return value.
				case KeyEvent.KEYCODE_COMMA:
					throw new PunctuationKeyException("\uff0c");
				case KeyEvent.KEYCODE_PERIOD:
					throw new PunctuationKeyException("\u3002");
				// Space, Enter and Delete map to internal codes that the letter range cannot
				// produce.
				case KeyEvent.KEYCODE_SPACE:
					key = 4116;
					break;
				case KeyEvent.KEYCODE_ENTER:
					key = 4117;
					break;
				case KeyEvent.KEYCODE_DEL:
					key = 4115;
					break;
				default:
					throw new UnmappedKeyException("keycode : " + keyCode
						+ " doesn't have a defined MyKey");
			}
		}
		return key;
	}
	
	@Override protected Keyboard.Key createKeyFromXml(Resources res,
		Keyboard.Row parent, int x, int y, XmlResourceParser parser)
	{
		// The cast needs the superclass to create LayoutKey objects; any other key type would
		// throw ClassCastException here.
		LayoutKey key = (LayoutKey) super.createKeyFromXml(res, parent, x,
			y, parser);
		// Keys without text keep the background set by the superclass.
		if (key.text != null)
		{
			String text = key.text.toString();
			// A substring test, so multi-character text also matches when any one of the five
			// strings appears in it.
			if (text.contains("\uff01")
				|| text.contains("\uff1f")
				|| text.contains("@")
				|| text.contains("\uff0c")
				|| text.contains("\u3002"))
			{
				key.setKeyBackground(SkinManager.loadSkinDrawable(
					"keyboard_key_bg_function_x"));
			}
		}
		return key;
	}
}

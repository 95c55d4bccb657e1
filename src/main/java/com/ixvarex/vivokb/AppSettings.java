/*
 * Keeps the keyboard's preferences in static fields that are read from SharedPreferences once,
 * when the first acquire call builds the single instance. Later acquire and release calls only
 * count references. Most setters change the cached value alone, and save writes all of them back
 * in one commit. setKeyboardType, the input-mode selectors, setMainIm, setEngSentenceEnabled and
 * addFavorite write to storage at once. Favorites, phrase lists, the main IM and the English
 * sentence flag are read from storage on every call. Any method that touches prefs or resources
 * needs an earlier acquire, because both are null until the constructor runs.
 */
package com.ixvarex.vivokb;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

/**
 * This class is the wrapper of Android shared preferences. By doing this, the
 * rest of the application don't need to care about how the settings are being
 * stored.
 * 
 */
public class AppSettings {
	/**
	 * Created by the first acquire and set back to null when refCount falls to zero.
	 */
	private static AppSettings instance = null;
	private static SharedPreferences prefs = null;
	private static Resources resources = null;
	/**
	 * Number of acquire calls not yet matched by a release.
	 */
	private static int refCount = 0;

	/**
	 * Cached copies that the getters return; the matching setters change them and save persists
	 * them.
	 */
	private static boolean chinaImeEnabled;
	private static boolean soundEnabled;
	private static boolean vibrateEnabled;
	private static boolean associateEnabled;

	/**
	 * Default 26; ImeFactory picks a separate family of engines for 26 and for other values.
	 */
	private static int keyboardType;
	private static String imTypeSetting;
	/**
	 * Consulted only while imTypeSetting is "auto"; changed through selectZawIm and selectMy3Im.
	 */
	private static String autoImType;

	private static int handwriteColor;
	private static int handwriteWidth;
	private static int handwriteSpeed;

	/**
	 * Index from 0 to 4 into the row height tables of getKeyboardRowHeight, default 2.
	 */
	private static int keyboardHeight;
	private static String handwriteFrameType;
	private static String skinName;

	/**
	 * Every field is static, so each new instance reloads all of them from storage, using the
	 * literal defaults for keys never written.
	 */
	private AppSettings(SharedPreferences prefs, Resources res) {
		AppSettings.prefs = prefs;
		resources = res;
		chinaImeEnabled = AppSettings.prefs.getBoolean("ChinaIME", false);
		soundEnabled = AppSettings.prefs.getBoolean("Sound", false);
		vibrateEnabled = AppSettings.prefs.getBoolean("Vibrate", false);
		associateEnabled = AppSettings.prefs.getBoolean("Associate", false);

		keyboardType = AppSettings.prefs.getInt("KbTypeInt", 26);
		imTypeSetting = AppSettings.prefs.getString("IMTypeSet", "auto");
		autoImType = AppSettings.prefs.getString("IMTypeAuto", "ZawIm");

		handwriteColor = AppSettings.prefs.getInt("HandwriteColor", Color.BLUE);
		handwriteWidth = AppSettings.prefs.getInt("HandwriteWidth", 50);
		handwriteSpeed = AppSettings.prefs.getInt("HandwriteSpeed", 50);
		handwriteFrameType = AppSettings.prefs.getString("HandwriteFrameType",
				"fullscreen");

		skinName = AppSettings.prefs.getString("SkinName", "default");
		keyboardHeight = AppSettings.prefs.getInt("KbHeight", 2);
	}

	/**
	 * Picks an entry by the keyboardHeight index and the current orientation, e.g. index 2 gives
	 * 40 in portrait and 45 in landscape. An index outside 0 to 4 always returns the portrait
	 * value 35, whatever the orientation.
	 */
	public static int getKeyboardRowHeight(Resources resources) {
		int[] heightArray_port = { 30, 35, 40, 45, 50 };

		int[] heightArray_land = { 40, 42, 45, 58, 53 };

		if (keyboardHeight >= 0 && keyboardHeight <= 4) {
			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				return heightArray_port[keyboardHeight];
			else
				return heightArray_land[keyboardHeight];
		} else
			return heightArray_port[1];
	}

	/**
	 * The arguments are used only when no instance exists; later calls return the same object and,
	 * with assertions enabled, check that the same prefs object is passed. Pair each call with a
	 * release.
	 */
	public static AppSettings acquire(SharedPreferences prefs, Resources res) {
		if (instance == null)
			instance = new AppSettings(prefs, res);

		assert (prefs == AppSettings.prefs);

		++refCount;
		return instance;
	}

	/**
	 * Writes every cached field through one editor, so callers must call it after the in-memory
	 * setters or their changes are lost when the instance is rebuilt.
	 */
	public static void save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Vibrate", vibrateEnabled);

		editor.putBoolean("Sound", soundEnabled);

		editor.putBoolean("Associate", associateEnabled);
		editor.putBoolean("ChinaIME", chinaImeEnabled);
		editor.putInt("KbTypeInt", keyboardType);
		editor.putString("IMTypeSet", imTypeSetting);
		editor.putString("IMTypeAuto", autoImType);
		editor.putInt("HandwriteColor", handwriteColor);
		editor.putInt("HandwriteWidth", handwriteWidth);
		editor.putInt("HandwriteSpeed", handwriteSpeed);
		editor.putString("HandwriteFrameType", handwriteFrameType);
		editor.putString("SkinName", skinName);
		editor.putInt("KbHeight", keyboardHeight);

		editor.commit();
	}

	/**
	 * Writes to storage at once, but only when the value differs from the cached one.
	 */
	public static void setKeyboardType(int value) {
		if (keyboardType != value) {
			keyboardType = value;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("KbTypeInt", keyboardType);
			editor.commit();
		}
	}

	public static void setImTypeSetting(String value) {
		imTypeSetting = value;
	}

	public static void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
	}

	/**
	 * The row value is treated as a percentage of display height. For example, a 1920 px display
	 * with index 2 in portrait gives 1920 * 40 / 100 = 768, plus the separator height. Display
	 * metrics and the dimension come from the stored resources, and the argument decides only the
	 * orientation.
	 */
	public static int getKeyboardPixelHeight(Resources res) {
		int displayHeight = resources.getDisplayMetrics().heightPixels;

		int percentage = getKeyboardRowHeight(res);

		return displayHeight * percentage / 100
				+ resources.getDimensionPixelSize(R.dimen.seperation_line_height);
	}

	/**
	 * When the count reaches zero, only the instance reference is dropped; the static values and
	 * prefs stay set until the next acquire reloads them.
	 */
	public static void release() {
		--refCount;
		if (refCount == 0)
			instance = null;
	}

	public static void setHandwriteColor(int color) {
		if (handwriteColor != color) {
			handwriteColor = color;
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for text that is not a plain integer.
	 */
	public static void setKeyboardHeight(String value) {
		keyboardHeight = Integer.parseInt(value);
	}

	public static void setVibrateEnabled(boolean enable) {
		if (vibrateEnabled != enable) {
			vibrateEnabled = enable;
		}
	}

	public static void setHandwriteWidth(int width) {
		if (handwriteWidth != width) {
			handwriteWidth = width;
		}
	}

	public static void setSkinName(String name) {
		skinName = name;
	}

	public static void setChinaImeEnabled(boolean enable) {
		chinaImeEnabled = enable;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Favorites are stored newest first, each followed by a backtick. The duplicate check matches
	 * whole entries only, so a text that ends another entry is still added.
	 */
	public static void addFavorite(String favorite) {
		// Both sides are wrapped in backticks so only whole entries match. For example, with
		// "b`a`" stored, adding "a" finds "`a`" and is skipped, while adding "c" stores "c`b`a`".
		String oldFavorites = prefs.getString("FAVORITE_BD", "");
		if (!("`" + oldFavorites).contains("`" + favorite + "`")) {
			SharedPreferences.Editor editor = prefs.edit();
			String newFavorites = favorite + '`' + oldFavorites;
			editor.putString("FAVORITE_BD", newFavorites);
			editor.commit();
		}
	}

	/**
	 * Goes straight to storage; nothing is cached, and isEngSentenceEnabled reads it back.
	 */
	public static void setEngSentenceEnabled(boolean enable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("EngSentence", enable);
		editor.commit();
	}

	public static boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	/**
	 * Null or empty names are ignored, so the previous value or the default stays.
	 */
	public static void setMainIm(String mainIm) {
		if (mainIm != null && mainIm.length() > 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("MainIM", mainIm);
			editor.commit();
		}
	}

	public static void setAssociateEnabled(boolean enable) {
		associateEnabled = enable;
	}

	public static boolean isChinaImeEnabled() {
		return chinaImeEnabled;
	}

	public static int getKeyboardType() {
		return keyboardType;
	}

	/**
	 * Commits at once, and only when the value changes; it is called with literal names only.
	 */
	private static void setAutoImType(String autoImType) {
		if (!autoImType.equals(AppSettings.autoImType)) {
			AppSettings.autoImType = autoImType;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("IMTypeAuto", AppSettings.autoImType);
			editor.commit();
		}
	}

	public static boolean isImTypeAuto() {
		return imTypeSetting.equals("auto");
	}

	/**
	 * In auto mode it compares against the automatic choice, otherwise against the explicit
	 * setting.
	 */
	public static boolean isZawImSelected() {
		if (isImTypeAuto())
			return autoImType.equals("ZawIm");
		else
			return imTypeSetting.equals("ZawIm");
	}

	public static boolean isMy3ImSelected() {
		if (isImTypeAuto())
			return autoImType.equals("My3Im");
		else
			return imTypeSetting.equals("My3Im");
	}

	public static boolean isSanImSelected() {
		if (isImTypeAuto())
			return autoImType.equals("SanIm");
		else
			return imTypeSetting.equals("SanIm");
	}

	public static void selectZawIm() {
		setAutoImType("ZawIm");
	}

	public static void selectMy3Im() {
		setAutoImType("My3Im");
	}

	public static String getImTypeSetting() {
		return imTypeSetting;
	}

	public static int getKeyboardHeight() {
		return keyboardHeight;
	}

	public static int getHandwriteColor() {
		return handwriteColor;
	}

	public static int getHandwriteWidth() {
		return handwriteWidth;
	}

	/**
	 * Returns a fixed string and does not use the stored handwriteFrameType.
	 */
	public static String getBoxFrameType() {
		return "box";
	}

	public static String getSkinName() {
		return skinName;
	}

	public static String getFavorites() {
		return prefs.getString("FAVORITE_BD", "");
	}

	/**
	 * Unlike the cached flags, this one defaults to true.
	 */
	public static boolean isEngSentenceEnabled() {
		return prefs.getBoolean("EngSentence", true);
	}

	/**
	 * On the fallback branch it appends each entry of the phrases_daily array followed by "#`#",
	 * e.g. ["a","b"] gives "a#`#b#`#". It commits the result so later calls read it from storage.
	 */
	public static String getDailyPhrases() {
		String value = prefs.getString("DailyPhrases", "");
		if (value == "") {
			String[] arrayPhrases = resources
					.getStringArray(R.array.phrases_daily);

			for (String phrase : arrayPhrases) {
				value += phrase;
				value += "#`#";
			}
			if (value != "") {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("DailyPhrases", value);
				editor.commit();
			}
		}
		return value;
	}

	/**
	 * Same building and caching as getDailyPhrases, using the holiday phrase array and key.
	 */
	public static String getHolidayPhrases() {
		String value = prefs.getString("HolidayPhrases", "");
		if (value == "") {
			String[] arrayPhrases = resources
					.getStringArray(R.array.phrases_holiday);

			for (String phrase : arrayPhrases) {
				value += phrase;
				value += "#`#";
			}
			if (value != "") {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("HolidayPhrases", value);
				editor.commit();
			}
		}
		return value;
	}

	public static boolean isAssociateEnabled() {
		return associateEnabled;
	}

	/**
	 * Returns "Myanmar:FirstIM" until setMainIm has stored a value.
	 */
	public static String getMainIm() {
		return prefs.getString("MainIM", "Myanmar:FirstIM");
	}
}

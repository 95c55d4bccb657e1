/*
 * End-to-end tests through ImeHarness. Each test builds a fresh harness, taps keys, and reads
 * composingPresenter's text, the candidate view and the editor's text; tearDown closes the
 * service. Tests that change settings, through SettingsActivity or the static AppSettings, set
 * them back before ending.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.handwrite.FingerPaintView;
import com.ixvarex.vivokb.numsym.NumLayout;
import com.ixvarex.vivokb.widgetedit.WidgetKeyboardContext;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Typing in every mode, through XFMIme as the system runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Every test assigns it, which tearDown relies on.
	 */
	private ImeHarness h;

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Reads the current mode from the switching container.
	 */
	private InputMode mode() {
		return h.ime.keyboardContainer.getSwitchingContainer().getCurrentMode();
	}

	private String composing() {
		return h.ime.composingPresenter.getText().toString();
	}

	@Test
	public void myanmar26CommitsInTheSelectedCharset() {
		h = new ImeHarness();
		h.tap(8011);
		h.tap(8007);
		h.tap(8010);
		// The composition shows the key letters in Zawgyi, while candidate 0 is the Unicode word
		// that 4116 commits.
		assertEquals(ImeEngine.mapToZawgyi("kgj"), composing());
		assertEquals("\u1000\u102C\u1038", h.candidates().get(0));
		h.tap(4116);
		assertEquals("\u1000\u102C\u1038", h.text());
		assertEquals("", composing());
		// With nothing composing, 4115 deletes one character from the editor.
		h.tap(4115);
		assertEquals("\u1000\u102C", h.text());
	}

	@Test
	public void myanmar9SyllableListFixesTheLastKey() {
		h = new ImeHarness();
		h.pick("mm9");
		h.tap(51);
		// Key 51 shows the syllable bar with five entries.
		assertEquals(View.VISIBLE, h.ime.keyboardContainer.getCoincidingContainer().getVisibility());
		assertEquals(5, ImeEngine.getSyllableCount());
		// Choosing syllable index 1 replaces the last key, giving "l" in Zawgyi.
		h.ime.onKeyCode(1);
		ImeHarness.idle();
		assertEquals(ImeEngine.mapToZawgyi("l"), composing());
		// 4117 commits the composition as it stands and hides the syllable bar.
		h.tap(4117);
		assertEquals(ImeEngine.mapToZawgyi("l"), h.text());
		assertEquals(View.GONE, h.ime.keyboardContainer.getCoincidingContainer().getVisibility());
	}

	@Test
	public void pinyinTypesHanzi() {
		h = new ImeHarness();
		h.pick("py26");
		for (int c : new int[] { 'n', 'i', 'h', 'a', 'o' })
			h.tap(c);
		assertEquals("nihao", composing());
		// 4116 commits the first candidate, which makes the "你好" in the final text.
		h.tap(4116);
		h.pick("py9");
		h.tap(54);
		h.tap(52);
		assertEquals("你", h.candidates().get(0));
		h.tap(4120);
		h.tap(53);
		assertEquals("64'5", composing());
		// 4117 commits the raw composition, apostrophe included.
		h.tap(4117);
		assertEquals("你好64'5", h.text());
	}

	@Test
	public void englishAbcLettersShiftAndMultiTap() {
		h = new ImeHarness();
		ActivityController<SettingsActivity> settings =
				Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBoxPreference sentence = (CheckBoxPreference) settings.get().findPreference("EngSentence");
		// Unchecking the preference on the settings screen turns English ABC into mode 10. pause
		// lets the screen save the change.
		sentence.setChecked(false);
		settings.pause();
		h.pick("en26");
		assertEquals(10, ImeEngine.getMode());
		h.tap(4103);
		assertTrue(h.keyboardView().isShifted());
		h.tap('h');
		h.tap('i');
		h.tap(4116);
		assertEquals("Hi ", h.text());
		assertFalse(h.keyboardView().isShifted());
		h.pick("en9");
		h.tap(50);
		h.tap(50);
		// One second of idle time closes the multi-tap so the letter is committed. Two taps of 50
		// give "b", one tap of 52 gives "g".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		h.tap(52);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Hi bg", h.text());
		// Resumed before the change so the screen's pause can save it again, which makes the
		// English keyboard mode 21 again.
		settings.resume();
		sentence.setChecked(true);
		settings.pause().stop().destroy();
		h.pick("en26");
		assertEquals(21, ImeEngine.getMode());
	}

	@Test
	public void englishSmaSwipeAndKeypad() {
		h = new ImeHarness();
		h.pick("en26");
		// Swiping over h, e, l and o gives "hello" as the first candidate.
		h.swipe('h', 'e', 'l', 'o');
		assertEquals("hello", h.candidates().get(0));
		h.tap(4116);
		h.pick("en9");
		h.tap(52);
		h.tap(54);
		assertEquals("in", h.candidates().get(0));
		h.tap(4116);
		assertEquals("helloin", h.text());
	}

	@Test
	public void flingUpSwitchesAndALongPressedDeleteFlushes() {
		h = new ImeHarness();
		h.pick("en26");
		// An upward fling from y 170 to 10 switches the language to 66 and types nothing.
		h.fling(170, 10);
		assertEquals(66, ImeEngine.getLanguage());
		assertEquals("", h.text());
		h.tap(8011);
		h.tap(8011);
		assertEquals(ImeEngine.mapToZawgyi("kk"), composing());
		// onSwipe with the delete code clears the whole composition.
		h.ime.onSwipe(4115);
		ImeHarness.idle();
		assertEquals("", composing());
		// 8048 switches the language back to 13.
		h.tap(8048);
		assertEquals(13, ImeEngine.getLanguage());
	}

	@Test
	public void handwritingStrokeGivesCandidates() {
		h = new ImeHarness();
		h.pick("mmhw");
		FingerPaintView pad = h.ime.keyboardContainer.getHandwriteView();
		assertEquals(View.VISIBLE, ((View) pad.getParent()).getVisibility());
		long t = SystemClock.uptimeMillis();
		// A horizontal stroke of down, move and up, all with the same time.
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 50, 0));
		pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 50, 0));
		ImeHarness.idle();
		String first = h.candidates().get(0);
		// 4116 commits the first candidate and empties the list.
		h.tap(4116);
		assertEquals(first, h.text());
		assertTrue(h.candidates().isEmpty());
	}

	@Test
	public void numberKeyboardsAndBack() {
		h = new ImeHarness();
		// Types a Shan digit on the Shan number keyboard, goes back and types k, then switches
		// keyboards and types '1' and a space. Only "a" is left composing after the last switch.
		h.tap(8051);
		h.tap(0x1091);
		h.tap(8050);
		h.tap(8011);
		h.tap(8048);
		h.tap(8049);
		h.tap('1');
		h.tap(4116);
		h.tap(8050);
		h.tap('a');
		assertEquals("\u1091" + ImeEngine.mapToZawgyi("k") + "1 ", h.text());
		assertEquals("a", composing());
		EditorInfo phone = new EditorInfo();
		phone.inputType = InputType.TYPE_CLASS_PHONE;
		// A phone field switches the keyboard to NumLayout.
		h.ime.onStartInputView(phone, false);
		assertTrue(mode().getKeyboard() instanceof NumLayout);
	}

	@Test
	public void widgetEditKeys() {
		h = new ImeHarness();
		h.editor.setText("abc");
		h.editor.setSelection(3);
		// The button turns the editing keyboard on; a second click turns it off.
		h.ime.keyboardContainer.findViewById(R.id.widgetEditBtn).performClick();
		assertTrue(mode().getKeyboard() instanceof WidgetKeyboardContext);
		// DPAD left moves the cursor back from the end.
		h.tap(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(h.editor.getSelectionStart() < 3);
		// Select all followed by cut empties the editor.
		h.tap(android.R.id.selectAll);
		h.tap(android.R.id.cut);
		assertEquals("", h.text());
		h.ime.keyboardContainer.findViewById(R.id.widgetEditBtn).performClick();
		h.tap(8011);
		assertEquals(ImeEngine.mapToZawgyi("k"), composing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void keyFeedbackActionLabelAndHardwareKeys() {
		h = new ImeHarness();
		AppSettings.setSoundEnabled(true);
		AppSettings.setVibrateEnabled(true);
		final int[] sounds = new int[1];
		// Swaps the player's audioManager for one that counts playSoundEffect calls.
		ReflectionHelpers.setField(KeySoundPlayer.getInstance(h.ime), "audioManager", new AudioManager(h.ime) {
			@Override
			public void playSoundEffect(int effectType, float volume) {
				sounds[0]++;
			}
		});
		h.tap(8011);
		Vibrator vibrator = (Vibrator) h.ime.getSystemService(Context.VIBRATOR_SERVICE);
		// One key tap gives one sound and a 30 ms vibration.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, sounds[0]);
		h.tap(4115);
		// AppSettings is static, so the feedback settings are switched back off.
		AppSettings.setSoundEnabled(false);
		AppSettings.setVibrateEnabled(false);

		// The preview shows the key's text at the preview's own pixel size.
		KeyboardView view = h.keyboardView();
		h.touch(MotionEvent.ACTION_DOWN, h.key(8011));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(view.previewPopup.isShowing());
		assertEquals(view.previewTextSize, view.previewText.getTextSize(), 0.5f);
		// A touch the system cancels types nothing and shows no preview later.
		h.touch(MotionEvent.ACTION_CANCEL, h.key(8011));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(view.previewPopup.isShowing());
		assertEquals("", composing());

		EditorInfo info = new EditorInfo();
		// A search action relabels the 4117 key "Search".
		info.imeOptions = EditorInfo.IME_ACTION_SEARCH;
		h.ime.onStartInputView(info, false);
		for (android.inputmethodservice.Keyboard.Key key : h.keyboardView().keys)
			if (key.codes[0] == 4117)
				assertEquals("Search", key.label.toString());

		// A hardware K composes k in Zawgyi, the same as tapping the key.
		h.ime.onKeyDown(KeyEvent.KEYCODE_K, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
		ImeHarness.idle();
		assertEquals(ImeEngine.mapToZawgyi("k"), composing());
		// Comma commits the composition followed by the fullwidth comma U+FF0C.
		h.ime.onKeyDown(KeyEvent.KEYCODE_COMMA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA));
		assertEquals(ImeEngine.mapToZawgyi("k") + "\uff0c", h.text());
		// Shift+Space switches the language to 13.
		h.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_SHIFT_ON));
		assertEquals(13, ImeEngine.getLanguage());
	}
}

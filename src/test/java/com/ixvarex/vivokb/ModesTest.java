/*
 * Loads every InputMode the keyboard builds and checks its engine mode number, key geometry,
 * function-key styling and labels. It also checks hardware key mapping, and the switcher's names
 * and its choice of mode for numeric fields. check is the shared probe: it asserts on every key
 * and returns one string of all texts, labels and codes for contains-checks. Each test gets
 * SkinManager initialised and AppSettings acquired, with tearDown releasing it.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ixvarex.vivokb.callbacks.ShiftListener;

import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.handwrite.HandWriteMode;
import com.ixvarex.vivokb.handwrite.HandwriteKeyboard;
import com.ixvarex.vivokb.numsym.EngineKeyboard;
import com.ixvarex.vivokb.numsym.NumLayout;
import com.ixvarex.vivokb.numsym.ShanNumLayout;
import com.ixvarex.vivokb.skin.SkinManager;
import com.ixvarex.vivokb.widgetedit.WidgetKeyboardContext;
import com.ixvarex.vivokb.widgetedit.WidgetMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		SkinManager.init(ctx);
		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(ctx), ctx.getResources());
	}

	@After
	public void tearDown() {
		AppSettings.release();
	}

	/** Checks the engine mode, every key's size and the function keys' styling; returns all key texts and labels. */
	private String check(InputMode mode, int engineMode) {
		// getLayoutRes returns the engine mode number, such as 22 for the editing mode.
		assertEquals(engineMode, mode.getLayoutRes());
		KeyboardLayout kb = mode.getKeyboard();
		int width = ctx.getResources().getDisplayMetrics().widthPixels;
		assertTrue(kb.getMinWidth() <= width);
		StringBuilder all = new StringBuilder();
		for (Keyboard.Key k : kb.getKeys()) {
			LayoutKey key = (LayoutKey) k;
			int c = k.codes[0];
			// No key may extend past the screen width.
			assertTrue(k.width > 0 && k.height > 0 && k.x + k.width <= width);
			// The keys with codes 4115 and 4117 must have an icon, and the 4103 key must have its
			// own key icon.
			if (c == 4115 || c == 4117)
				assertNotNull(k.icon);
			if (c == 4103)
				assertNotNull(key.getKeyIcon());
			if (c >= 8048 && c <= 8051) // sticky keys are drawn in a checkable state
				assertTrue(key.isSticky() && key.getCurrentDrawableState()[0] == android.R.attr.state_checkable);
			// StringBuilder writes a null text as "null". A key with label "Left" and code 21
			// therefore adds "nullLeft 21 ", which the contains-checks still find.
			all.append(k.text).append(k.label).append(' ').append(c).append(' ');
		}
		return all.toString();
	}

	@Test
	public void factoryModesLoadTheirKeyboards() {
		// Indexed by code minus 49, so the key '1' (49) maps to "abcde".
		String[] groups = { "abcde", "fghij", "klmno", "pqrst", "uvwxy", "zABCD", "EFGHI", "JKLMN", "OPQR" };
		for (int type : new int[] { 26, 9 }) {
			// 26 keys give mode 2 and 9 keys give mode 3.
			check(ImeFactory.createPrimaryEngine(ctx, type), type == 26 ? 2 : 3);
			InputMode pinyin = ImeFactory.createSecondaryEngine(ctx, type);
			check(pinyin, type == 26 ? 4 : 5);
			assertTrue(pinyin.isChinese() && !pinyin.isEnglish());
			InputMode[] english = { ImeFactory.createThirdEngine(ctx, type), ImeFactory.createFourthEngine(ctx, type) };
			for (int i = 0; i < 2; i++) {
				// refreshKeyboard reads MainIm again, so the 8050 key's label follows it: "中文" for
				// PinYin, "MM" for San.
				AppSettings.setMainIm("Chinese:PinYinIM");
				english[i].refreshKeyboard();
				assertTrue(check(english[i], i == 0 ? 10 : 21).contains("中文 8050"));
				AppSettings.setMainIm("Myanmar:SanIM");
				english[i].refreshKeyboard();
				assertTrue(check(english[i], i == 0 ? 10 : 21).contains("MM 8050"));
			}
		}
		// the 9-key Myanmar labels start with the first letter of each group, mapped as the engine maps it
		for (Keyboard.Key k : ImeFactory.createPrimaryEngine(ctx, 9).getKeyboard().getKeys())
			if (k.codes[0] >= 49 && k.codes[0] <= 57)
				assertTrue(ImeEngine.mapToZawgyi(groups[k.codes[0] - 49].substring(0, 1))
						.replace("-", "").trim().startsWith(k.label.subSequence(0, 1).toString()));
	}

	@Test
	public void numberShanAndWidgetKeyboardsLoad() {
		InputMode num = new EngineKeyboard(new NumLayout(ctx));
		assertTrue(num.isNumeric());
		String keys = check(num, 22);
		String shan = check(new EngineKeyboard(new ShanNumLayout(ctx)), 22);
		for (int i = 0; i < 10; i++) {
			// A digit key's text and label are both the digit, e.g. "77".
			assertTrue(keys.contains(i + "" + i));
			// Shan digits run from U+1090 to U+1099.
			assertTrue(shan.contains((char) (0x1090 + i) + "" + (char) (0x1090 + i)));
		}
		assertTrue(keys.contains("@@") && keys.contains("Back 8050") && shan.contains("၊၊") && shan.contains("။။"));
		String edit = check(new WidgetMode(new WidgetKeyboardContext(ctx)), 22);
		for (String k : new String[] { "Left 21", "Right 22", "Up 19", "Down 20", "Select all 16908319",
				"Cut 16908320", "Copy 16908321", "Paste 16908322", "4115", "4117" })
			assertTrue(k, edit.contains(k));
		InputMode hw = new HandWriteMode(new HandwriteKeyboard(ctx));
		check(hw, 30);
		assertTrue(hw.isCandidateMode());
	}

	@Test
	public void hardwareKeysMapOnlyShiftSpaceOnNumbers() throws Exception {
		KeyboardLayout num = new ShanNumLayout(ctx), edit = new WidgetKeyboardContext(ctx);
		// This constructor sets META_SHIFT_ON on the space event.
		KeyEvent shiftSpace = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_SHIFT_ON);
		// On the numeric layout, Shift+Space maps to 4176.
		assertEquals(4176, num.handleKey(KeyEvent.KEYCODE_SPACE, shiftSpace));
		for (KeyboardLayout kb : new KeyboardLayout[] { num, edit }) {
			// Both layouts must throw for KEYCODE_1.
			try {
				kb.handleKey(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
				fail();
			} catch (UnmappedKeyException e) {
			}
		}
	}

	@Test
	public void switcherMapsNamesAndPicksNumbersForNumberFields() {
		Activity a = Robolectric.setupActivity(Activity.class);
		View root = LayoutInflater.from(a).inflate(R.layout.input_view, null);
		SwitchingIMContainer sw = (SwitchingIMContainer) root.findViewById(R.id.switchingContainer);
		final InputMode[] bound = new InputMode[1];
		// The listener records the mode handed to bindKey, so restorePreviousMode can be checked.
		sw.init(new ShiftListener() {
			public void reset() {
			}

			public void bindKey(InputMode mode) {
				bound[0] = mode;
			}
		}, null, root);
		String[] names = { "English:ABC", "English:SMA", "English", "Chinese:PinYinIM", "Myanmar:SanIM", "Myanmar:HandWriteIM" };
		int[] modes = { 10, 21, 21, 4, 2, 30 };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], modes[i], sw.getModeByName(names[i]).getLayoutRes());
		// With sentence mode off, plain "English" resolves to 10 instead of 21.
		AppSettings.setEngSentenceEnabled(false);
		assertEquals(10, sw.getModeByName("English").getLayoutRes());
		assertTrue(sw.getModeByName("NumSym:mmNumIM").getKeyboard() instanceof ShanNumLayout);
		EditorInfo info = new EditorInfo();
		for (int type : new int[] { InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME }) {
			// restorePreviousMode must bind the very instance that getModeByName returned just
			// before.
			InputMode before = sw.getModeByName("Chinese:PinYinIM");
			info.inputType = type;
			InputMode num = sw.selectModeForType(info);
			// Number, phone and date fields get a numeric mode other than the Shan one.
			assertTrue(num.isNumeric() && !(num.getKeyboard() instanceof ShanNumLayout));
			sw.restorePreviousMode();
			assertSame(before, bound[0]);
		}
		info.inputType = InputType.TYPE_CLASS_TEXT;
		// A text field gets mode 2.
		assertEquals(2, sw.selectModeForType(info).getLayoutRes());
	}
}

/*
 * Drives the static ImeEngine directly, without any views. setUp acquires AppSettings and
 * initializes the engine; each test then calls configure with three numbers, feeds key codes and
 * reads back the composition, candidates, committed text and state. type requires every key to be
 * consumed. candidates drains the candidate iterator into one space-separated string. select
 * commits by index and returns the committed text, or null when nothing is ready. AppSettings is
 * static, so the settings each test changes last only until tearDown releases it.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixvarex.vivokb.engine.ImeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		// AppSettings is acquired before the engine is initialized and released in tearDown, which
		// keeps the acquire and release counts balanced.
		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(c), c.getResources());
		ImeEngine.initialize(c.getResources(), 26);
	}

	@After
	public void tearDown() {
		AppSettings.release();
	}

	/**
	 * A false return fails the test at the key that was not consumed.
	 */
	private static void type(int... codes) {
		for (int code : codes)
			assertTrue(ImeEngine.processKeyCode(code));
	}

	/**
	 * Joins the labels with spaces and trims the trailing one. An empty list gives "".
	 */
	private static String candidates() {
		String s = "";
		while (ImeEngine.hasNextCandidate())
			s += ImeEngine.nextCandidate().getLabel() + " ";
		return s.trim();
	}

	private static String select(int index) {
		// Only the index matters here; the label is left empty.
		ImeEngine.selectCandidate(new CodeLabelPair(index, ""));
		return ImeEngine.isCanUpScreen() ? ImeEngine.getUpScreenString() : null;
	}

	private static String zaw(String keyLetters) {
		return ImeEngine.mapToZawgyi(keyLetters);
	}

	@Test
	public void myanmar26() {
		ImeEngine.configure(66, 2, 26);
		type(8031, 8027); // D A
		assertEquals(zaw("DA"), ImeEngine.getCompositionString());
		String myanmar = "\u1019\u103C\u1014\u103A\u1019\u102C"; // key letters DcAbDg, no placeholders
		// The typed letters themselves, in Zawgyi, come first, then the words.
		assertEquals(zaw("DA") + " " + myanmar + " \u1019\u1014\u1039\u1010\u101C\u1031\u1038", candidates());
		// Selecting index 1 commits the word and leaves no input behind.
		assertEquals(myanmar, select(1));
		assertFalse(ImeEngine.hasInput());
		type(8011, 4115); // k, delete
		assertEquals("", ImeEngine.getCompositionString());
		type(8011, 4117); // k, enter commits the key letter
		assertEquals(zaw("k"), ImeEngine.getUpScreenString());
		// Changing the type setting alone switches the composition to the mapToLegacyFont mapping,
		// with no reconfigure.
		AppSettings.setImTypeSetting("SanIm");
		type(8011, 8017);
		assertEquals(ImeEngine.mapToLegacyFont("kq"), ImeEngine.getCompositionString());
		ImeEngine.flushInput();
		assertFalse(ImeEngine.hasInput());
	}

	@Test
	public void myanmar9() {
		AppSettings.setImTypeSetting("My3Im");
		ImeEngine.configure(66, 3, 9);
		type(54, 54); // 6 = z A B C D
		assertEquals("66", ImeEngine.getCompositionString());
		String my3 = ImeEngine.mapToMyanmar3("zz BAbj DcAbDg DAhwGuj");
		assertEquals(my3, candidates());
		// Five syllables, one for each letter on key 6; index 1 is A.
		assertEquals(5, ImeEngine.getSyllableCount());
		assertEquals("A", ImeEngine.getSyllables(1));
		ImeEngine.processInput("A"); // a syllable replaces the last digit
		assertEquals("6" + ImeEngine.mapToMyanmar3("A"), ImeEngine.getCompositionString());
		ImeEngine.processInput("D");
		// After the second syllable choice, no syllable list remains.
		assertEquals(0, ImeEngine.getSyllableCount());
		assertEquals(ImeEngine.mapToMyanmar3("DA DcAbDg DAhwGuj"), candidates());
		type(4115);
		assertEquals(ImeEngine.mapToMyanmar3("D"), ImeEngine.getCompositionString());
		assertFalse(ImeEngine.processKeyCode(48)); // 0 is no Myanmar key
	}

	@Test
	public void pinyin26WithAssociation() {
		// With association on, a committed word brings follow-up candidates.
		AppSettings.setAssociateEnabled(true);
		ImeEngine.configure(8, 4, 26);
		type('n', 'i');
		assertEquals("ni", ImeEngine.getCompositionString());
		assertEquals("你 尼 泥 腻 你好", candidates());
		// 4120 shows as an apostrophe in the composition and splits "ni" from "h".
		type(4120, 'h');
		assertEquals("ni'h", ImeEngine.getCompositionString());
		assertEquals("你好", candidates());
		assertEquals("你好", select(0));
		assertEquals(InputState.ASSOCIATE, ImeEngine.getInputState());
		// In ASSOCIATE state there are candidates but no composition.
		assertTrue(ImeEngine.hasOnlyCandidates());
		assertEquals("吗 啊", candidates());
		assertEquals("啊", select(1));
		// Picking an association candidate ends the state.
		assertEquals(InputState.NO_INPUT, ImeEngine.getInputState());
		type('w', 'o');
		assertEquals("我", select(0));
		type(4115); // delete leaves associate mode
		assertEquals(InputState.NO_INPUT, ImeEngine.getInputState());
		assertFalse(ImeEngine.hasNextCandidate());
	}

	@Test
	public void pinyin9() {
		ImeEngine.configure(8, 5, 9);
		type('6', '4');
		assertEquals("64", ImeEngine.getCompositionString());
		// The two digits yield both single characters and longer words.
		assertEquals("你 尼 泥 腻 米 密 迷 你好 明天", candidates());
		assertEquals(3, ImeEngine.getSyllableCount());
		assertEquals("h", ImeEngine.getSyllables(1));
		type('1', '4'); // 1 separates syllables
		assertEquals("你好", candidates());
		assertEquals("你好", select(0));
		type('5');
		// flushInput drops the pending '5' and returns the engine to NO_INPUT.
		ImeEngine.flushInput();
		assertEquals(InputState.NO_INPUT, ImeEngine.getInputState());
	}

	@Test
	public void englishAbcAndShift() {
		ImeEngine.configure(13, 10, 26);
		type('h');
		// In this configuration a letter is committed at once, leaving no input.
		assertEquals("h", ImeEngine.getUpScreenString());
		assertFalse(ImeEngine.hasInput());
		type(4103, 'h', 'i'); // one-shot shift
		assertEquals("i", ImeEngine.getUpScreenString());
		type(4103, 4103, 'h', 'i'); // caps lock
		assertEquals("I", ImeEngine.getUpScreenString());
		// A third press, after caps lock, returns the shift state to 0.
		type(4103);
		assertEquals(0, ImeEngine.getShiftState());
		// Enter with nothing pending is not consumed, so it stays for the editor.
		assertFalse(ImeEngine.processKeyCode(4117));
		ImeEngine.configure(66, 2, 26);
		// In this configuration shift does not move the state off 0.
		type(4103);
		assertEquals(0, ImeEngine.getShiftState());
	}

	@Test
	public void englishSma() {
		ImeEngine.configure(13, 21, 26);
		type(4103, 't', 'h');
		// Shift capitalises only the first letter typed after it: "Th".
		assertEquals("Th", ImeEngine.getCompositionString());
		assertEquals("The That They This There Their Thank", candidates());
		assertEquals("The", select(0));
		type('h', 'e', 'x', 4117); // enter commits the input as typed
		assertEquals("hex", ImeEngine.getUpScreenString());
		// processChar receives every letter along the path. The composition stays empty while the
		// candidates hold the recognised word.
		for (char c : "hgrertyuiklo".toCharArray())
			ImeEngine.processChar(c); // a swipe
		assertEquals("", ImeEngine.getCompositionString());
		assertEquals("hello", candidates());
		// The same mode with 9 keys: digits 8, 4 and 3 give a word list.
		ImeEngine.configure(13, 21, 9);
		type('8', '4', '3');
		assertEquals("the they there their", candidates());
		// Delete removes only the last digit.
		type(4115);
		assertEquals("84", ImeEngine.getCompositionString());
	}

	/**
	 * Each stroke is a point with action 0 followed by a point with action 1, and both must be
	 * accepted.
	 */
	private static void stroke(int x0, int y0, int x1, int y1) {
		assertTrue(ImeEngine.processHandwriting(x0, y0, 0));
		assertTrue(ImeEngine.processHandwriting(x1, y1, 1));
	}

	@Test
	public void handwriting() {
		ImeEngine.configure(66, 30, 26);
		stroke(10, 50, 50, 50); // east
		assertEquals(InputState.INPUT, ImeEngine.getInputState());
		String east = candidates();
		// One stroke gives exactly 31 candidates.
		assertEquals(31, east.split(" ").length);
		assertTrue(east.contains(zaw("k"))); // San characters shown as Zawgyi
		// Action 3 is accepted while ink is pending. After a commit it returns false.
		assertTrue(ImeEngine.processHandwriting(0, 0, 3));
		stroke(50, 50, 10, 50); // west
		String west = candidates();
		// The stroke direction matters: the west stroke's first candidate differs from the east
		// stroke's.
		assertFalse(west.startsWith(east.split(" ")[0]));
		stroke(30, 10, 30, 50); // a second stroke, south
		assertFalse(west.equals(candidates()));
		// Unlike select, the label passed here is exactly what gets committed.
		ImeEngine.selectCandidate(new CodeLabelPair(0, west.split(" ")[1]));
		assertEquals(west.split(" ")[1], ImeEngine.getUpScreenString());
		assertEquals(InputState.NO_INPUT, ImeEngine.getInputState());
		assertFalse(ImeEngine.processHandwriting(0, 0, 3));
		for (int i = 0; i < 400; i++)
			stroke(10, 50, 50, 50); // strokes past the full ink buffer are dropped
		assertTrue(ImeEngine.processHandwriting(0, 0, 3));
		// SanIm switches the displayed candidates to the mapToLegacyFont mapping.
		AppSettings.setImTypeSetting("SanIm");
		stroke(10, 50, 50, 50);
		assertTrue(candidates().contains(ImeEngine.mapToLegacyFont("k")));
	}

	@Test
	public void inputCapAndFlush() {
		ImeEngine.configure(13, 21, 26);
		// 30 letters plus "bcde" hit a cap of 32 characters. Only "bc" fits, yet processInput
		// still returns true, and further input is accepted without growing the length.
		for (int i = 0; i < 30; i++)
			type('a');
		assertTrue(ImeEngine.processInput("bcde"));
		assertEquals(32, ImeEngine.getCompositionString().length());
		assertTrue(ImeEngine.getCompositionString().endsWith("bc"));
		assertTrue(ImeEngine.processInput("f"));
		type('g');
		assertEquals(32, ImeEngine.getCompositionString().length());
		ImeEngine.flushInput();
		assertFalse(ImeEngine.hasInput());
		// With no input, both delete and clearComposition report false.
		assertFalse(ImeEngine.processKeyCode(4115));
		assertFalse(ImeEngine.clearComposition());
	}
}

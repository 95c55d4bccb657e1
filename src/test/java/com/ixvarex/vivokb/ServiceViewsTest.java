/*
 * Drives a running keyboard built by ImeHarness under Robolectric and checks the views around its
 * keys: the candidate bar and its full list, the coinciding rows, the toolbar's picker, setting
 * popup, phrase panel and close button, and the rebuild after a skin or settings change. Each test
 * assigns a fresh harness to h, and tearDown closes it. Every input, whether it comes from touch,
 * performClick or a harness tap, is followed by an idle of the main looper, so work the views post
 * has run before the assertions read the editor text, the composition or the views.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.remote.DeviceInfo;
import com.ixvarex.vivokb.widget.CoincidingContainer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The views around the keys in the running keyboard: candidates, lists, toolbar and panels.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceViewsTest {
	/**
	 * Set by each test as its first step; tearDown dereferences it without a check, so a test that
	 * never assigns it fails in tearDown.
	 */
	private ImeHarness h;

	/**
	 * Closes the harness of the test that just ran, so the next test builds its own keyboard.
	 */
	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * A tap as the views see it: a down and an up at the same point, in the view's own
	 * coordinates, 50 ms apart. The idle afterwards runs whatever the touch handlers posted.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ImeHarness.idle();
	}

	/**
	 * Under the py26 picker choice, n and i compose "ni". A tap at the bar's left edge commits the
	 * first candidate "你" and empties the composition. The test then types n again, opens the full
	 * list with the arrow and taps its top-left entry, which must be the bar's first candidate.
	 */
	@Test
	public void candidatesChosenByTapAndFromTheFullList() {
		h = new ImeHarness();
		h.pick("py26");
		h.tap('n');
		h.tap('i');
		assertTrue(h.ime.candidateContainer.isAttachedToWindow());
		assertEquals("ni", h.ime.composingPresenter.getText().toString());
		CandidateView bar = h.ime.candidateContainer.getCandidateView();
		// x = 2 lands on the leftmost, first candidate, and half the height keeps the touch inside
		// the bar vertically.
		touch(bar, 2, bar.getHeight() / 2);
		assertEquals("你", h.text());
		assertEquals("", h.ime.composingPresenter.getText().toString());
		h.tap('n');
		// Read before the list opens, so the entry tapped in the full list can be checked against
		// it.
		String first = h.candidates().get(0);
		h.ime.candidateContainer.findViewById(R.id.arrow_down_btn).performClick();
		ImeHarness.idle();
		View full = h.ime.candidateContainer.fullWcl;
		assertTrue(full.isAttachedToWindow());
		// placed at the candidate bar's own window position, not offset from the centre
		assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) full.getRootView().getLayoutParams()).gravity
				& Gravity.VERTICAL_GRAVITY_MASK);
		// (2, 5) is the top-left corner of the full list, where its first entry sits, so the
		// editor ends up holding "你" followed by that entry.
		touch(full, 2, 5);
		assertEquals("你" + first, h.text());
	}

	/**
	 * Key 8047 under en26 shows the coinciding list, and its third row commits "?" straight to the
	 * editor. Under mm9, key 51 refills the list, and its second row goes into the composition
	 * instead of the editor.
	 */
	@Test
	public void symbolAndSyllableRowsCommit() {
		h = new ImeHarness();
		CoincidingContainer list = h.ime.keyboardContainer.getCoincidingContainer();
		h.pick("en26");
		h.tap(8047);
		assertEquals(View.VISIBLE, list.getVisibility());
		ViewGroup rows = (ViewGroup) list.getChildAt(0);
		// rows is the list's first child, and each of its children is one row holding a
		// CoincidingItemText view.
		rows.getChildAt(2).findViewById(R.id.CoincidingItemText).performClick();
		assertEquals("?", h.text());
		h.pick("mm9");
		h.tap(51);
		// The same rows group read before the switch is reused here, so the test relies on the
		// list refilling that group in place.
		rows.getChildAt(1).findViewById(R.id.CoincidingItemText).performClick();
		ImeHarness.idle();
		// The expected composition is the key letter "l" as ImeEngine.mapToZawgyi renders it.
		assertEquals(ImeEngine.mapToZawgyi("l"), h.ime.composingPresenter.getText().toString());
	}

	/**
	 * Runs at xhdpi, so the phrase font size below is compared in that density's pixels.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void toolbarPickerPanelsAndClose() {
		h = new ImeHarness();
		SwitchingIMContainer bar = h.ime.keyboardContainer.getSwitchingContainer();
		// names[i] and modes[i] pair up by index; en9 and en26 both give mode 21. After each pick,
		// the picker popup must be closed again.
		String[] names = { "mm9", "en9", "py9", "mm26", "en26", "py26", "mmhw" };
		int[] modes = { 3, 21, 5, 2, 21, 4, 30 };
		for (int i = 0; i < names.length; i++) {
			h.pick(names[i]);
			assertEquals(modes[i], ImeEngine.getMode());
			assertFalse(bar.selectKbPopup.isShowing());
		}
		// The stored keyboard type is 26 after the loop, although the last pick is mmhw.
		assertEquals(26, AppSettings.getKeyboardType());

		bar.findViewById(R.id.settingBtn).performClick();
		assertTrue(bar.settingPopup.isShowing());
		bar.settingMessageContainer.findViewById(R.id.wsm_close).performClick();
		assertFalse(bar.settingPopup.isShowing());

		// The phrase panel's list is the first child of phrases_view. Child 0 is a header, so
		// child 1 is the first phrase.
		View phrases = h.ime.keyboardContainer.findViewById(R.id.phrases_container);
		bar.findViewById(R.id.commonMsgBtn).performClick();
		assertEquals(View.VISIBLE, phrases.getVisibility());
		ViewGroup list = (ViewGroup) ((ViewGroup) phrases.findViewById(R.id.phrases_view)).getChildAt(0);
		TextView phrase = (TextView) list.getChildAt(1);
		assertEquals(h.ime.getResources().getDimensionPixelSize(R.dimen.MESSAGE_CV_PaintFontSize),
				phrase.getTextSize(), 0.5f);
		phrase.performClick();
		assertEquals(phrase.getText().toString(), h.text());
		assertEquals(View.GONE, phrases.getVisibility());

		// The close button asks the system to hide the keyboard.
		final List<String> asked = new ArrayList<String>();
		((InputMethodPrivilegedOperations) ReflectionHelpers.getField(h.ime, "mPrivOps")).set(
				(IInputMethodPrivilegedOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IInputMethodPrivilegedOperations.class }, (p, m, a) -> {
							// The proxy stands in for the binder behind mPrivOps and records each
							// method name. It takes every call's last argument to be a
							// CompletableFuture and completes it with null, so the caller's wait
							// gets an answer.
							asked.add(m.getName());
							((CompletableFuture<?>) a[a.length - 1]).complete(null);
							return null;
						}));
		bar.findViewById(R.id.closeBtn).performClick();
		// Exactly one privileged call, hideMySoftInput, was made.
		assertEquals("[hideMySoftInput]", asked.toString());
	}

	/**
	 * A skin chosen in the settings restarts the keyboard (message 50), whose views then take the
	 * skin package's drawables; a settings change alone (205) rebuilds it too.
	 */
	@Test
	public void skinAndSettingsChangesRebuildTheKeyboard() {
		h = new ImeHarness();
		// The fake skin package's Resources answers only "keyboard_background", with id 1, and
		// returns the same ColorDrawable for any id. The final assertSame therefore proves the
		// keyboard view took its background from the skin package.
		final Drawable skinBackground = new ColorDrawable(0xff112233);
		final Resources own = h.ime.getResources();
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.ixvarex.vivokb.skins.night";
		shadowOf(h.ime.getPackageManager()).installPackage(skin);
		// Registers these Resources as the ones Robolectric's package manager hands out for the
		// skin package's name.
		ShadowPackageManager.resources.put(skin.packageName, new Resources(own.getAssets(),
				own.getDisplayMetrics(), own.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String pkg) {
				// Android treats 0 as "no such resource", so every other name the keyboard looks
				// up falls back.
				return name.equals("keyboard_background") ? 1 : 0;
			}

			@Override
			public Drawable getDrawable(int id) {
				return skinBackground;
			}
		});
		// The container is compared by identity: a rebuild must leave h.ime.keyboardContainer
		// pointing at a new instance.
		KeyboardContainer before = h.ime.keyboardContainer;
		DeviceInfo.notifyUpdate();
		ImeHarness.idle();
		assertNotSame(before, h.ime.keyboardContainer);

		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		ListPreference skins = settings.skinPref;
		assertEquals("night", skins.getEntryValues()[1]);
		// Calls the listener first and then setValue, the order a list dialog uses, so the
		// activity sees the change as if the user had chosen "night".
		skins.getOnPreferenceChangeListener().onPreferenceChange(skins, "night");
		skins.setValue("night");
		controller.pause();
		// Runs messages posted with delays of up to 2 s after the pause, so the delayed restart
		// has rebuilt the keyboard before its background is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(skinBackground, h.keyboardView().getBackground());
		// AppSettings is static and outlives this test, so the skin is set back to "default" to
		// keep it out of later tests.
		AppSettings.setSkinName("default");
		controller.stop().destroy();
	}
}

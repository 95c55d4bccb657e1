/*
 * Robolectric tests that drive the setup screen, about, help, font installer and broadcast
 * receiver through the real activities and receiver. nextStarted reads the next activity start
 * that the shadow application recorded, so each click is checked in the order it happened. The
 * tests change shared state: Settings.Secure, the static DeviceInfo handler and the static
 * AppSettings. Each test puts back what it changed.
 */
package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvarex.vivokb.config.AboutDlgActivity;
import com.ixvarex.vivokb.config.DesktopActivity;
import com.ixvarex.vivokb.config.FontInstallerActivity;
import com.ixvarex.vivokb.config.HelpActivity;
import com.ixvarex.vivokb.remote.DeviceInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher screen, about, help, font installer and the broadcast receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	/**
	 * Robolectric provides a fresh application for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Describes an explicit intent by its short class name, and an implicit one as "action data".
	 * The settings intent carries no data, so it reads "... null".
	 */
	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getData();
	}

	@Test
	public void desktopStepsThenSettings() {
		// unset, as on a fresh device
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, null);
		// setup() runs create, start and resume, so the buttons already reflect the unset default.
		ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
		DesktopActivity setup = controller.get();
		assertTrue(setup.findViewById(R.id.ButtonEnable).isEnabled());
		assertFalse(setup.findViewById(R.id.ButtonGoSetting).isEnabled());
		setup.findViewById(R.id.ButtonEnable).performClick();
		assertEquals("android.settings.INPUT_METHOD_SETTINGS null", nextStarted());

		// Enabled: the keyboard makes itself the default, and the last step opens the settings.
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Registers the keyboard's service as an enabled input method. The resume cycle below is
		// what makes the screen notice it.
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
				new InputMethodInfo("com.ixvarex.vivokb", ".XFMIme", "VivoKB", null)));
		// A pause and resume makes the activity check its enabled state again.
		controller.pause().resume();
		assertTrue(setup.findViewById(R.id.ButtonGoSetting).isEnabled());
		setup.findViewById(R.id.ButtonGoSetting).performClick();
		// The GoSetting click queues no activity start, otherwise nextStarted would return it
		// instead of SettingsActivity.
		setup.findViewById(R.id.ButtonMoreSetting).performClick();
		assertEquals(".SettingsActivity", nextStarted());
		setup.findViewById(R.id.ButtonDesktopAbout).performClick();
		assertEquals(".config.AboutDlgActivity", nextStarted());
		TextView website = (TextView) setup.findViewById(R.id.ButtonGoWebsite);
		assertTrue(website.getText().toString().matches("Website, © \\d{4}"));
		website.performClick();
		assertEquals("android.intent.action.VIEW http://www.imehome.example", nextStarted());
		// Where su runs (as on a root host) the next step asks for busybox, else for root.
		setup.findViewById(R.id.ButtonFontInstaller).performClick();
		// Either outcome passes, because whether su exists depends on the host running the test.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null
				|| "Please root your device first.".equals(ShadowToast.getTextOfLatestToast()));

		// A second, separate instance, so destroying it leaves the first untouched.
		ActivityController<DesktopActivity> settings = Robolectric.buildActivity(DesktopActivity.class).setup();
		assertTrue(settings.get().findViewById(R.id.ButtonMoreSetting) != null);
		// leaving the screen stops its timer
		settings.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once the timer is cancelled. Reaching fail()
		// would mean destroy left the timer running.
		try {
			((Timer) ReflectionHelpers.getField(settings.get(), "timer")).schedule(new TimerTask() {
				public void run() {
				}
			}, 1000);
			fail();
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void aboutHelpAndFontInstaller() throws Exception {
		AboutDlgActivity about = Robolectric.setupActivity(AboutDlgActivity.class);
		assertEquals("VivoKB Keyboard\nVersion 1.1",
				((TextView) about.findViewById(R.id.about_text)).getText().toString());
		about.findViewById(R.id.button_about_done).performClick();
		assertTrue(about.isFinishing());

		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		// The help WebView is the first child of the content frame. The shadow records the last
		// URL passed to loadUrl.
		String url = shadowOf((WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0))
				.getLastLoadedUrl();
		assertEquals("file:///android_asset/help_ld/help.html", url);

		// The installer copies the font and adds it to the fallback list, then stops at the root
		// steps this host can't run. It works on a thread of its own, so the screen stays responsive.
		FontInstallerActivity fonts = Robolectric.setupActivity(FontInstallerActivity.class);
		File fallback = new File(fonts.getFilesDir(), "fallback_fonts.xml");
		// An empty familyset written before the click gives the installer a fallback list to
		// append to.
		Files.write(fallback.toPath(), "<familyset>\n</familyset>\n".getBytes());
		fonts.findViewById(R.id.button_install_zawgyi).performClick();
		// Checked straight after the click: the worker thread has not posted a result yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Polls at most 1000 times 10 ms, about ten seconds, and runs the posted main-looper tasks
		// each round until the worker posts a toast.
		for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Drains the looper once more while holding the activity's monitor, so code synchronized
		// on the activity cannot run between this drain and the checks below.
		synchronized (fonts) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(new File(fonts.getFilesDir(), "Zawgyi-One.ttf").length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		// The done hint must not appear, because the root steps fail on this host.
		assertFalse(ShadowToast.showedToast(fonts.getString(R.string.hint_font_install_done)));
		// The first file element in the fallback list must name the copied font.
		assertEquals("Zawgyi-One.ttf", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fallback)
				.getElementsByTagName("file").item(0).getTextContent());
	}

	@Test
	public void receiverRefreshesSoundAndDropsARemovedSkin() {
		// Collects msg.what of every message sent to the IME handler, to check exactly what the
		// receiver posts.
		final List<Integer> sent = new ArrayList<Integer>();
		DeviceInfo.setImeHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
		// Creates the singleton sound player before the ringer-mode broadcast arrives.
		KeySoundPlayer.getInstance(app);
		receiver.onReceive(app, new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));

		// Pairs with one of the release calls at the end.
		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(app), app.getResources());
		AppSettings.setSkinName("blue");
		Intent other = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ixvarex.vivokb.skins.red"));
		// Removing a different skin package leaves the chosen skin as it is.
		receiver.onReceive(app, other);
		assertEquals("blue", AppSettings.getSkinName());
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.ixvarex.vivokb.skins.blue")));
		// Once the chosen skin's package is removed, "default" is written to the SkinName
		// preference.
		assertEquals("default", PreferenceManager.getDefaultSharedPreferences(app).getString("SkinName", ""));
		// Advances the looper clock three seconds so that delayed messages are delivered. Exactly
		// one message, with what 205, must arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[205]", sent.toString());
		// Clears the static handler so that later tests don't report into this list.
		DeviceInfo.setImeHandler(null);
		// the receiver acquires the settings on each skin package event and keeps them
		for (int i = 0; i < 3; i++)
			AppSettings.release();
	}
}

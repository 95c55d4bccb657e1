package com.ixvarex.vivokb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher screen, about, help, font installer and the broadcast receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getData();
	}

	@Test
	public void desktopStepsThenSettings() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.example.other/.Ime");
		ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
		DesktopActivity setup = controller.get();
		assertTrue(setup.findViewById(R.id.ButtonEnable).isEnabled());
		assertFalse(setup.findViewById(R.id.ButtonGoSetting).isEnabled());
		setup.findViewById(R.id.ButtonEnable).performClick();
		assertEquals("android.settings.INPUT_METHOD_SETTINGS null", nextStarted());

		// Enabled: the keyboard makes itself the default, and the last step opens the settings.
		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
				new InputMethodInfo("com.ixvarex.vivokb", ".XFMIme", "VivoKB", null)));
		controller.pause().resume();
		assertTrue(setup.findViewById(R.id.ButtonGoSetting).isEnabled());
		setup.findViewById(R.id.ButtonGoSetting).performClick();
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
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null
				|| "Please root your device first.".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(Robolectric.setupActivity(DesktopActivity.class).findViewById(R.id.ButtonMoreSetting) != null);
	}

	@Test
	public void aboutHelpAndFontInstaller() {
		AboutDlgActivity about = Robolectric.setupActivity(AboutDlgActivity.class);
		assertEquals("VivoKB Keyboard\nVersion 1.1",
				((TextView) about.findViewById(R.id.about_text)).getText().toString());
		about.findViewById(R.id.button_about_done).performClick();
		assertTrue(about.isFinishing());

		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		String url = shadowOf((WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0))
				.getLastLoadedUrl();
		assertEquals("file:///android_asset/help_ld/help.html", url);

		// The installer copies the font, then stops at the root shell this host lacks.
		FontInstallerActivity fonts = Robolectric.setupActivity(FontInstallerActivity.class);
		fonts.findViewById(R.id.button_install_zawgyi).performClick();
		assertTrue(new File(fonts.getFilesDir(), "Zawgyi-One.ttf").length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertFalse(ShadowToast.showedToast(fonts.getString(R.string.hint_font_install_done)));
	}

	@Test
	public void receiverRefreshesSoundAndDropsARemovedSkin() {
		final List<Integer> sent = new ArrayList<Integer>();
		DeviceInfo.setImeHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		});
		MyBroadcastReceiver receiver = new MyBroadcastReceiver();
		KeySoundPlayer.getInstance(app);
		receiver.onReceive(app, new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));

		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(app), app.getResources());
		AppSettings.setSkinName("blue");
		Intent other = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ixvarex.vivokb.skins.red"));
		receiver.onReceive(app, other);
		assertEquals("blue", AppSettings.getSkinName());
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.ixvarex.vivokb.skins.blue")));
		assertEquals("default", PreferenceManager.getDefaultSharedPreferences(app).getString("SkinName", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[205]", sent.toString());
		DeviceInfo.setImeHandler(null);
		// the receiver acquires the settings on each skin package event and keeps them
		for (int i = 0; i < 3; i++)
			AppSettings.release();
	}
}

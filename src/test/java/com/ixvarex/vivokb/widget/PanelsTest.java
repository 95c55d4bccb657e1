/*
 * Tests the setting and message panel and the phrase panel as standalone widgets inflated from
 * their layouts. MessageServer serves a temporary folder over HTTP on port 8642; news.xml feeds
 * the news list and version.txt feeds the update check. setUp writes both files and starts the
 * server, and tests rewrite files between fetches, so each request sees the file's current text.
 * Fetch results reach the views through the main looper: await sleeps and idles it until a
 * condition holds, and tests that run a task's run() directly idle once afterwards. The panel's
 * callbacks append to calls.
 */
package com.ixvarex.vivokb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.SettingsActivity;
import com.ixvarex.vivokb.callbacks.ValueListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import server.MessageServer;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
	private File folder;
	private HttpServer server;
	/**
	 * Filled by the panel callbacks in the order they fire; settingTabShareMoreClose expects only
	 * "dismiss".
	 */
	private final List<String> calls = new ArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Item D's uid element is empty, yet newsListOpensPage expects D in the list, so only an
		// empty title or a missing uid element drops an item. That leaves A and D.
		folder = Files.createTempDirectory("news").toFile();
		// An empty title and an item without uid are left out.
		write("news.xml", "<news><item><title>A</title><page>http://a/1</page><uid>1</uid></item>"
				+ "<item><title/><page>http://a/2</page><uid>2</uid></item>"
				+ "<item><title>C</title><page>http://a/3</page></item>"
				+ "<item><title>D</title><page>http://a/4</page><uid/></item></news>");
		// The first line is the offered version, the second the download URL that the notification
		// opens.
		write("version.txt", "1.2\nhttp://a/kb.apk\n");
		server = MessageServer.start(folder, 8642);
	}

	@After
	public void tearDown() {
		// Stops at once. failedFetchOnlyLogged stops the server and starts it again, so this call
		// still has a running server to stop.
		server.stop(0);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
	}

	private SettingMessageContainer settingPanel() {
		// Inflated with no parent. Calling initialize and then refreshOnResume is all
		// newsListOpensPage does before the message list fills, so this sequence starts the news
		// fetch.
		SettingMessageContainer panel = (SettingMessageContainer) LayoutInflater.from(app)
				.inflate(R.layout.widget_setting_msg, null);
		panel.initialize(new SettingCallback() {
			public void onSwitchDone() {
				calls.add("switch");
			}

			public void onDismiss() {
				calls.add("dismiss");
			}
		});
		panel.refreshOnResume();
		return panel;
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// Idles the main looper until the condition holds, at most 5 s.
	private void await(Condition condition) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep plus an idle. The final assertion fails the test if
		// the condition never held.
		for (int i = 0; i < 500 && !condition.holds(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.holds());
	}

	interface Condition {
		boolean holds();
	}

	@Test
	public void settingTabShareMoreClose() {
		// The setting tab is selected when the panel opens, and the installed version shown on the
		// update button is 1.1.
		SettingMessageContainer panel = settingPanel();
		assertTrue(((RadioButton) panel.findViewById(R.id.wsm_button_setting)).isChecked());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.setting_view).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.message_view).getVisibility());
		assertEquals("Check for update (now 1.1)", ((TextView) panel.findViewById(R.id.btn_setting_checkupdate)).getText());
		panel.findViewById(R.id.wsm_button_message).performClick();
		assertEquals(View.GONE, panel.findViewById(R.id.setting_view).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.message_view).getVisibility());

		// Share opens an activity with the mms-sms type and the recommendation text as its
		// "sms_body" extra. "More" opens SettingsActivity.
		panel.findViewById(R.id.btn_share_friends).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", share.getType());
		assertEquals(app.getString(R.string.content_recommend_to_friend), share.getStringExtra("sms_body"));
		panel.findViewById(R.id.btn_setting_more).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		panel.findViewById(R.id.wsm_close).performClick();
		assertEquals("[dismiss]", calls.toString());
	}

	@Test
	public void newsListOpensPage() throws Exception {
		final SettingMessageContainer panel = settingPanel();
		await(new Condition() {
			public boolean holds() {
				return panel.messageList.getChildCount() > 0;
			}
		});
		// Two items kept, each followed by a divider, gives 4 children, so D is at index 2.
		LinearLayout list = panel.messageList;
		// Each item is followed by a divider.
		assertEquals(4, list.getChildCount());
		assertEquals("A", ((NewsItemView) list.getChildAt(0)).getText().toString());
		assertEquals("D", ((NewsItemView) list.getChildAt(2)).getText().toString());
		// A click on an item opens its page URL with ACTION_VIEW.
		list.getChildAt(2).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://a/4", intent.getDataString());
	}

	@Test
	public void checkUpdateNotifies() throws Exception {
		// version.txt offers 1.2, which is newer than the installed 1.1, so exactly one
		// notification is posted, and its content intent opens the APK URL.
		SettingMessageContainer panel = settingPanel();
		panel.findViewById(R.id.btn_setting_checkupdate).performClick();
		await(new Condition() {
			public boolean holds() {
				return notifications().size() == 1;
			}
		});
		Intent target = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
		assertEquals("http://a/kb.apk", target.getDataString());
	}

	@Test
	public void updateOnlyWhenNumericallyNewer() throws Exception {
		SettingMessageContainer panel = settingPanel();
		// Equal, older, unreadable and missing versions post nothing; "1.10" is newer than "1.1".
		String[] versions = { "1.1", "1.1.0", "1.01", "1.0.9", "x", "", "1.10" };
		// The notification count is cumulative across rounds. It stays 0 until "1.10", whose parts
		// 1 and 10 beat 1 and 1. "1.01" and "1.1.0" count as equal to 1.1, "1.0.9" as older, and
		// "x" and "" as unreadable.
		for (String v : versions) {
			write("version.txt", v + "\nhttp://a/kb.apk\n");
			// run() is called on the test thread, and the following idle delivers whatever the
			// task posted to the main looper, so each round is checked before the next rewrite.
			new UpdateCheckTask(panel).run();
			shadowOf(Looper.getMainLooper()).idle();
			// The version string is the assertion message, naming the round that failed.
			assertEquals(v, v.equals("1.10") ? 1 : 0, notifications().size());
		}
	}

	@Test
	public void failedFetchOnlyLogged() throws Exception {
		// Truncated XML makes the news fetch fail. Stopping the server makes the update check fail
		// to connect. Neither failure adds a view or a notification.
		write("news.xml", "<news><item>");
		SettingMessageContainer panel = settingPanel();
		new MessageFetchTask(panel).run();
		server.stop(0);
		new UpdateCheckTask(panel).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, panel.messageList.getChildCount());
		assertEquals(0, notifications().size());
		// Restarted on the same folder and port so tearDown has a server to stop.
		server = MessageServer.start(folder, 8642);
	}

	@Test
	public void phrasePanel() {
		// AppSettings is acquired before the panel is inflated and initialized.
		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(app), app.getResources());
		CommonPhrasesContainer panel = (CommonPhrasesContainer) LayoutInflater.from(app)
				.inflate(R.layout.common_phrases, null);
		final List<String> got = new ArrayList<String>();
		// Only received text matters here, so integers are ignored.
		panel.init(new ValueListener() {
			public void onIntReceived(int value) {
			}

			public void onTextReceived(String text) {
				got.add(text);
			}
		});
		// One header, four phrases and three dividers make 8 children, with phrases at 1, 3, 5 and
		// 7.
		LinearLayout list = (LinearLayout) panel.phrasesView.getChildAt(0);
		// Header, then phrases with a divider between them.
		assertEquals(1 + 4 + 3, list.getChildCount());
		assertEquals("Good morning!", ((TextView) list.getChildAt(1)).getText().toString());
		// The holiday tab refills the same list, so index 3 is that tab's second phrase. Switching
		// back to daily restores "Good morning!" at index 1.
		panel.findViewById(R.id.phrases_holiday).performClick();
		list.getChildAt(3).performClick();
		assertEquals("[Happy Thingyan!]", got.toString());
		panel.findViewById(R.id.phrases_daily).performClick();
		assertEquals("Good morning!", ((TextView) list.getChildAt(1)).getText().toString());
		// Back hides the whole panel.
		panel.findViewById(R.id.phrases_back).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}
}

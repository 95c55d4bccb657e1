/*
 * A settings-and-messages panel with two tabs, plus share, more-settings, check-update and close
 * buttons. initialize must be called first: it reads the sizes and colour used for news rows,
 * finds the views, fills in the version label, records the date key and starts a background
 * message fetch. refreshOnResume fetches again only after the date key changes. The static helpers
 * showNews and showUpdateNotification work on a given container, building one news row per XML
 * element or posting a notification. Tapping a news row opens its page through openNewsItem.
 */
package com.ixvarex.vivokb.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.SettingsActivity;
import com.ixvarex.vivokb.remote.DeviceInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingMessageContainer extends LinearLayout implements
		View.OnClickListener, NewsClickListener {
	private RadioButton settingTab;
	private RadioButton messageTab;
	private ScrollView settingView;
	private ScrollView messageView;
	private Button shareButton;
	private Button moreButton;
	private Button checkUpdateButton;
	private ImageButton closeButton;
	SettingCallback listener;
	LinearLayout messageList;

	private RadioButton settingRadio;

	private RadioButton messageRadio;
	
	/**
	 * Set by initialize and read by showNews for every news row.
	 */
	int titleFontSize;
	int paddingX;
	int paddingY;
	int textColor;
	
	/**
	 * The date key from the last fetch. It is set only in initialize, so refreshOnResume requires
	 * that call first.
	 */
	private String dateKey;
	public SettingMessageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	Handler handler = new SettingMessageHandler(this);

	// Posts a status bar notification that opens the given address.
	static void showUpdateNotification(SettingMessageContainer container, String title, String url) {
		Context context = container.getContext();
		// Notification id 0 means a later call replaces the previous update notice rather than
		// adding another.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, context.getString(R.string.updates_available),
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, context.getString(R.string.click_to_update),
				PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0));
		manager.notify(0, notification);
	}

	// Fills the message list with one entry per news element.
	static void showNews(SettingMessageContainer container, NodeList list) {
		Context context = container.getContext();
		container.messageList.removeAllViews();
		for (int index = 0; index < list.getLength(); index++) {
			// Each element needs title, page and uid children with a text node, because the
			// lookups use item(0) and getFirstChild without null checks.
			Element element = (Element) list.item(index);
			Element titleElement = (Element) element.getElementsByTagName("title").item(0);
			Element pageElement = (Element) element.getElementsByTagName("page").item(0);
			Element uidElement = (Element) element.getElementsByTagName("uid").item(0);
			String title = titleElement.getFirstChild().getNodeValue();
			String page = pageElement.getFirstChild().getNodeValue();
			uidElement.getFirstChild().getNodeValue();
			// Items with an empty title are skipped. Each kept item is followed by a divider line.
			if (title.length() > 0) {
				NewsItemView itemView = new NewsItemView(context);
				itemView.setNews(title, page, container);
				itemView.setTextSize(container.titleFontSize);
				itemView.setTextColor(container.textColor);
				itemView.setGravity(Gravity.LEFT);
				itemView.setBackgroundResource(R.drawable.message_item_bg_x);
				itemView.setPadding(container.paddingX, container.paddingY, container.paddingX, container.paddingY);
				container.messageList.addView(itemView);
				ImageView decorationLine = new ImageView(context);
				decorationLine.setBackgroundResource(R.drawable.h_line);
				container.messageList.addView(decorationLine);
			}
		}
	}
	
	private void fetchMessages() {
		// Runs the fetch off the UI thread. Each call starts a new thread, even if an earlier
		// fetch is still running.
		new Thread(new MessageFetchTask(this)).start();
	}
	
	/**
	 * Needs initialize first, because dateKey is read. Messages are refetched only when the
	 * date key differs from the last fetch.
	 */
	public final void refreshOnResume() {
		// Selects the settings tab when neither tab is checked and hides the message list to
		// match.
		if (!settingRadio.isChecked() && !messageRadio.isChecked()) {
			settingRadio.setChecked(true);
			messageView.setVisibility(View.GONE);
		}
		if (!dateKey.equals(DeviceInfo.getDateKey())) {
			dateKey = DeviceInfo.getDateKey();
			this.fetchMessages();
		}
	}

	@Override
	public final void openNewsItem(NewsItemView item) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context. A
			// failure such as no app for the address is only logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch (Exception e) {
			Log.e("OnNewsClick", "Open url", e);
		}
	}

	public final void initialize(SettingCallback l) {
		Resources res = getContext().getResources();
		listener = l;
		titleFontSize = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_PaintFontSize);
		paddingX = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_X_GAP);
		paddingY = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_Y_GAP);
		textColor = res.getColor(R.color.MESSAGE_CV_PaintFontColor);
		settingView = (ScrollView) findViewById(R.id.setting_view);
		messageView = (ScrollView) findViewById(R.id.message_view);
		messageList = (LinearLayout) findViewById(R.id.message_list);
		settingRadio = (RadioButton) findViewById(R.id.wsm_button_setting);
		settingRadio.setOnClickListener(this);
		messageRadio = (RadioButton) findViewById(R.id.wsm_button_message);
		messageRadio.setOnClickListener(this);
		// Uses the same ids as settingRadio and messageRadio, so each pair refers to the same view
		// and onClick matches either name.
		settingTab = (RadioButton) findViewById(R.id.wsm_button_setting);
		settingTab.setOnClickListener(this);
		messageTab = (RadioButton) findViewById(R.id.wsm_button_message);
		messageTab.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btn_share_friends);
		shareButton.setOnClickListener(this);
		moreButton = (Button) findViewById(R.id.btn_setting_more);
		moreButton.setOnClickListener(this);
		checkUpdateButton = (Button) findViewById(R.id.btn_setting_checkupdate);
		checkUpdateButton.setOnClickListener(this);
		closeButton = (ImageButton) findViewById(R.id.wsm_close);
		closeButton.setOnClickListener(this);
		// Used as the label's version when the package lookup fails. Lookup errors are swallowed
		// so the button still gets text.
		String version = "1.1";
		try {
			PackageManager pm = getContext().getPackageManager();
			if (pm != null) {
				PackageInfo info = pm.getPackageInfo(getContext().getPackageName(), 0);
				version = info.versionName;
			}
		} catch (Exception e) {
		}
		String formatString = getContext().getString(R.string.setting_checkupdate);
		// The string resource is a format pattern that takes the version.
		checkUpdateButton.setText(String.format(formatString, version));
		dateKey = DeviceInfo.getDateKey();
		this.fetchMessages();
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Needs the callback given to initialize.
			listener.onDismiss();
		} else if (v == settingTab) {
			messageView.setVisibility(View.GONE);
			settingView.setVisibility(View.VISIBLE);
		} else if (v == messageTab) {
			settingView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		} else if (v == moreButton) {
			Intent intent = new Intent();
			intent.setClass(getContext(), SettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} else if (v == shareButton) {
			String shareText = getContext().getString(R.string.content_recommend_to_friend);
	    	Uri uri = Uri.parse("smsto:");
	    	// Opens the SMS composer with the recommendation text filled in through the sms_body
	    	// extra.
	    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
	    	it.putExtra("sms_body", shareText);
	    	it.setType("vnd.android-dir/mms-sms");
	    	it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	getContext().startActivity(it);
		} else if (v == checkUpdateButton) {
			// The update check runs on its own thread, and each tap starts a new one.
			new Thread(new UpdateCheckTask(this)).start();
		}
	}
}

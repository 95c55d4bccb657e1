/*
 * Routes fetch results to SettingMessageContainer's static display methods on the panel's thread,
 * choosing by the message's what.
 */
package com.ixvarex.vivokb.widget;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.NodeList;

/**
 * Made on the thread that makes the panel, so the fetch tasks' results reach its views there.
 * NEWS carries the item NodeList, UPDATE the notification's title and address.
 */
final class SettingMessageHandler extends Handler {
	static final int NEWS = 1;
	static final int UPDATE = 2;
	private final SettingMessageContainer container;

	SettingMessageHandler(SettingMessageContainer container) {
		this.container = container;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == NEWS) {
			// obj is the live item list that MessageFetchTask already cleaned.
			SettingMessageContainer.showNews(container, (NodeList) msg.obj);
		} else {
			// Any what other than NEWS is treated as UPDATE, with obj a two-element String array:
			// the title first, then the address.
			String[] update = (String[]) msg.obj;
			SettingMessageContainer.showUpdateNotification(container, update[0], update[1]);
		}
	}
}

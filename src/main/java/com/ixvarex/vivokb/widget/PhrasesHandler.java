/*
 * A Handler that ends a phrase refresh. It reads the container's current category, shows the
 * matching phrase list again and tells the list view the refresh is complete.
 */
package com.ixvarex.vivokb.widget;

import android.os.Handler;
import android.os.Message;

import com.ixvarex.vivokb.AppSettings;

/**
 * Ends a phrase refresh on the panel's thread: shows the current category again and hides the
 * pull header.
 */
final class PhrasesHandler extends Handler {
	private final CommonPhrasesContainer container;

	/**
	 * The no-argument Handler constructor ties it to the looper of the thread that creates it.
	 */
	PhrasesHandler(CommonPhrasesContainer container) {
		this.container = container;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any category other than holiday shows the daily phrases.
		if (container.category.equals("holiday"))
			container.showPhrases(AppSettings.getHolidayPhrases(), "holiday");
		else
			container.showPhrases(AppSettings.getDailyPhrases(), "daily");
		container.phrasesView.refreshComplete();
	}
}

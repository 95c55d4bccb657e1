/*
 * A text view for one news title. setNews stores the page and listener and registers the click,
 * and onClick passes the view back to that listener.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One news title; a tap hands the item to its listener, which opens its page.
 */
public class NewsItemView extends TextView implements View.OnClickListener {
	private String url;
	private NewsClickListener listener;

	public NewsItemView(Context context) {
		super(context);
	}

	/**
	 * This must run before a tap: it is the only place the click listener is set, so a view never
	 * given news does not react to clicks.
	 */
	public final void setNews(String title, String page, NewsClickListener l) {
		setText(title);
		url = page;
		listener = l;
		setOnClickListener(this);
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public void onClick(View v) {
		// Passes the view itself, not the URL; the listener calls getUrl.
		listener.openNewsItem(this);
	}
}

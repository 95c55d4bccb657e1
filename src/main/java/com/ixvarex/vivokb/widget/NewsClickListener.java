/*
 * Callback that NewsItemView calls from onClick, passing itself so the receiver can read getUrl.
 */
package com.ixvarex.vivokb.widget;

/**
 * Receives the news item that was tapped.
 */
public interface NewsClickListener {
	public void openNewsItem(NewsItemView item);
}

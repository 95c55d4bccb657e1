/*
 * Callback for a phrase list pulled far enough to refresh.
 */
package com.ixvarex.vivokb.widget;

/**
 * Told when the phrase list is pulled down far enough to refresh.
 */
public interface RefreshListener {
	public void onRefresh();
}

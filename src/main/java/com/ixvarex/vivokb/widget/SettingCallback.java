/*
 * Callback for the owner of the setting panel: one method when a change finishes, one when the
 * panel closes.
 */
package com.ixvarex.vivokb.widget;

/**
 * Owner of the setting panel: told when a change is done and when the panel closes.
 */
public interface SettingCallback {
	public void onSwitchDone();
	public void onDismiss();
}

/*
 * Callback interface with a single no-argument onReset notification.
 */
package com.ixvarex.vivokb.callbacks;

public interface ResetListener {
	public void onReset();
}

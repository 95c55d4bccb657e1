/*
 * Callback interface with a single no-argument onRelease notification.
 */
package com.ixvarex.vivokb.callbacks;

public interface ReleaseListener {
	public void onRelease();
}

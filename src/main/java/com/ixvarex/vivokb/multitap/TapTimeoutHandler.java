/*
 * On message 1, commits the pending composing character on the last connection and clears the tap
 * state so the next press starts a fresh cycle.
 */
package com.ixvarex.vivokb.multitap;

import android.os.Handler;
import android.os.Message;

final class TapTimeoutHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			MultiTapHandler.inputConnection.finishComposingText();
			MultiTapHandler.lastKey = 0;
			MultiTapHandler.tapIndex = 0;
			break;
		default:
			super.handleMessage(msg);
		}
	}
}

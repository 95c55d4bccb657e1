/*
 * Bound to the main looper, so it works whatever thread creates it; SkinManager holds the single
 * instance. Messages other than 50 are ignored.
 */
package com.ixvarex.vivokb.skin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvarex.vivokb.remote.DeviceInfo;

/**
 * Message 50 restarts the running keyboard, whose views then load the chosen skin.
 */
final class SkinRestartHandler extends Handler {
	SkinRestartHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 50)
			DeviceInfo.notifyUpdate();
	}
}

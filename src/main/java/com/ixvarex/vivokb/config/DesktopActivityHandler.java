/*
 * Receives timer messages and runs the desktop activity's refresh on the looper of the thread that
 * created this handler.
 */
package com.ixvarex.vivokb.config;

import android.os.Handler;
import android.os.Message;

final class DesktopActivityHandler extends Handler
{
	final DesktopActivity owner;

	DesktopActivityHandler(DesktopActivity desktopActivity)
	{
		owner = desktopActivity;
	}
	
	@Override
	public final void handleMessage(Message message)
	{
		// Only code 1, the one the refresh task sends, triggers a refresh; other codes pass
		// through.
		if (message.what == 1)
			owner.refreshState();
		
		super.handleMessage(message);
	}
}

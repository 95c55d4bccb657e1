/*
 * Forwards each timer tick to the desktop activity's handler so the refresh runs on that handler's
 * thread, not the timer's background thread.
 */
package com.ixvarex.vivokb.config;

import android.os.Message;

import java.util.TimerTask;

final class DesktopRefreshTask extends TimerTask
{
	final DesktopActivity owner;

	DesktopRefreshTask(DesktopActivity desktopActivity)
	{
		owner = desktopActivity;
	}
	
	@Override
	public final void run()
	{
		Message message = new Message();
		
		// Code 1 is the only one the handler acts on.
		message.what = 1;
		
		owner.refreshHandler.sendMessage(message);
	}
}

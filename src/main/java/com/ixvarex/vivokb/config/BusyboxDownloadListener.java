/*
 * Opens a fixed download address for an APK in whatever app handles web links when a dialog button
 * is clicked; the desktop activity only supplies the context that starts the view.
 */
package com.ixvarex.vivokb.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BusyboxDownloadListener implements DialogInterface.OnClickListener
{
	final DesktopActivity owner;
	
	BusyboxDownloadListener(DesktopActivity desktopActivity)
	{
		owner = desktopActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// The new-task flag starts the viewer in its own task, and any exception, such as no
			// app handling the address, is swallowed so the click simply does nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.downloads.example/Busybox_Pro.apk"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.startActivity(intent);
		}
		catch (Exception e) { }
	}
}

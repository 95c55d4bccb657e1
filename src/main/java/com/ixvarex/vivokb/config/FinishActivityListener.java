/*
 * Closes the font installer screen when the install-done dialog's OK button is pressed, the only
 * way out of that non-cancelable dialog.
 */
package com.ixvarex.vivokb.config;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener
{
	final FontInstallerActivity owner;
	
	FinishActivityListener(FontInstallerActivity fontInstallerActivity)
	{
		owner = fontInstallerActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.finish();
	}
}

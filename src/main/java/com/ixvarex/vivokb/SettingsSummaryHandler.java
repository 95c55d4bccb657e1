/*
 * Refreshes the summaries on the settings screen whenever any message arrives. The message
 * contents are ignored. The four list preferences show their selected entry, the color shows as
 * hex, and the width is shown out of 100.
 */
package com.ixvarex.vivokb;

import android.os.Handler;
import android.os.Message;

/**
 * This class helps to update the summary of each related setting item.
 */
final class SettingsSummaryHandler extends Handler
{
	
	 final SettingsActivity settingsActivity;

	SettingsSummaryHandler(SettingsActivity settingsActivity)
	{
		super();
		this.settingsActivity = settingsActivity;
	}

	/**
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override public final void handleMessage(Message msg)
	{
	    settingsActivity.keyboardTypePref.setSummary(settingsActivity.keyboardTypePref.getEntry());
	    settingsActivity.charsetPref.setSummary(settingsActivity.charsetPref.getEntry());
	    settingsActivity.keyboardHeightPref.setSummary(settingsActivity.keyboardHeightPref.getEntry());
	    settingsActivity.skinPref.setSummary(settingsActivity.skinPref.getEntry());
	    int iValue = settingsActivity.handwriteColorPref.getSelectedColor();
	    // Integer.toHexString prints the raw value, e.g. Color.BLUE becomes "0xff0000ff".
	    settingsActivity.handwriteColorPref.setSummary("0x" + Integer.toHexString(iValue));
	    iValue = settingsActivity.handwriteWidthPref.getValue();
	    // For example, a width of 50 is shown as "50/100".
	    settingsActivity.handwriteWidthPref.setSummary(iValue + "/100");
	}

}

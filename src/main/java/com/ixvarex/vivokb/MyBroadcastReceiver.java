/*
 * Handles ringer-mode changes and package events for skin packages. A ringer change makes the key
 * sound player reread the mode. Removing, replacing or changing a skin package that matches the
 * active skin resets the skin to "default" and schedules a restart.
 */
package com.ixvarex.vivokb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixvarex.vivokb.skin.SkinManager;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
			KeySoundPlayer.getInstance(context).refreshRingerMode();
		} else {
			// get package name
			Uri data = intent.getData();
			// Package broadcasts carry a package: URI whose scheme-specific part is the package
			// name. Every action other than the ringer change needs a data URI here.
			String pkgName = data.getSchemeSpecificPart();
			if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
					|| Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (pkgName.contains("com.ixvarex.vivokb.skins.")) {
					AppSettings.acquire(PreferenceManager
							.getDefaultSharedPreferences(context),
							context.getResources());
					// This is a substring match, so any package name that contains the stored skin
					// name counts.
					if (pkgName.contains(AppSettings.getSkinName())) {
						// fall back to the default skin and restart
						Toast.makeText(context, R.string.restart_ime,
								Toast.LENGTH_LONG).show();
						AppSettings.setSkinName("default");
						AppSettings.save();
						// Message 50 reaches restartHandler 2000 ms later, after the toast and the
						// save.
						SkinManager.restartHandler.sendMessageDelayed(
								SkinManager.restartHandler
										.obtainMessage(50),
								2000L);
					}
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
					|| Intent.ACTION_PACKAGE_INSTALL.equals(action)) {
				// new skin installed
				if (pkgName.contains("com.ixvarex.vivokb.skins.")) {
				}
			}
		}
	}
}

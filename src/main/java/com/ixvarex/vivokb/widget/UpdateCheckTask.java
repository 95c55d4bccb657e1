/*
 * A Runnable that downloads a two-line text from the update_url resource and compares its first
 * line with the installed versionName through compareVersions. Only when the server's version is
 * ahead does it build a title and post it, with the second line, to the container's handler. A
 * short response, a network error or a non-numeric version part all end in one log entry and no
 * message.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.util.Log;

import com.ixvarex.vivokb.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the latest version and its download address (one a line) from the message server and,
 * when that version is newer than the installed one, has the panel's handler post the update
 * notification. A failed check is only logged.
 */
final class UpdateCheckTask implements Runnable {
	/**
	 * Supplies both the Context used for resources and package info and the handler that receives
	 * the result.
	 */
	private final SettingMessageContainer container;

	UpdateCheckTask(SettingMessageContainer container) {
		this.container = container;
	}

	@Override
	public void run() {
		Context context = container.getContext();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new URL(context.getString(R.string.update_url)).openStream(), "UTF-8"));
			// readLine returns null at the end of the stream, so a response with fewer than two
			// lines throws here and falls into the catch below.
			String latest = reader.readLine().trim();
			String url = reader.readLine().trim();
			reader.close();
			// Passing versionName as the second argument means a positive comparison says the
			// server's version is ahead.
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (compareVersions(latest, current) > 0) {
				String title = context.getString(R.string.app_name) + " " + latest;
				// The message object is a two-element array: the title at index 0 and the download
				// address at index 1.
				container.handler.obtainMessage(SettingMessageHandler.UPDATE, new String[] { title, url }).sendToTarget();
			}
		} catch (Exception e) {
			Log.e("UpdateCheckTask", "Check update", e);
		}
	}

	/**
	 * Compares dotted versions number by number, a missing part counting 0: "1.10" is newer than
	 * "1.9", "1.1.0" equals "1.1".
	 */
	static int compareVersions(String a, String b) {
		// split takes a regular expression, so the dot must be escaped.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// For "1.10" against "1.9": i=0 gives 1-1=0, i=1 gives 10-9=1, which is returned. A
			// part such as "1b" makes parseInt throw NumberFormatException.
			int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (diff != 0)
				return diff;
		}
		// All parts are equal once the shorter list is padded with zeros.
		return 0;
	}
}

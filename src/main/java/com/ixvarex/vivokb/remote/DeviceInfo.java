/*
 * Static link between the settings screens and the keyboard. XFMIme registers its handler in
 * onCreate and clears it in onDestroy. notifyUpdate posts 205 through that handler, or does
 * nothing when none is set.
 */
package com.ixvarex.vivokb.remote;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Links the settings screens with the running keyboard, and names the current day.
 */
public final class DeviceInfo {
	/**
	 * The message handler of the running keyboard, or null while none runs.
	 */
	private static Handler imeHandler = null;

	public static void setImeHandler(Handler handler) {
		imeHandler = handler;
	}

	/**
	 * Asks the running keyboard to reload its settings (message 205).
	 */
	public static void notifyUpdate() {
		if (imeHandler != null)
			imeHandler.sendEmptyMessage(205);
	}

	/**
	 * The day's key, such as "20121231", so that daily work runs once a day.
	 */
	public static String getDateKey() {
		// Uses the default time zone and locale, so the key changes at local midnight.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}

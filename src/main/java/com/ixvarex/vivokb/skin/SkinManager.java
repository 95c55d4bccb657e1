/*
 * Finds installed skin packages and resolves drawables and colours by name, first in the chosen
 * skin's package and then in this application. init must run first (XFMIme calls it in onCreate)
 * because every other method reads the stored context. scanSkins fills two parallel arrays of
 * display names and setting values, which start with only the default entry. The chosen skin is
 * read from AppSettings on every lookup, so no skin state is cached here.
 */
package com.ixvarex.vivokb.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.ixvarex.vivokb.AppSettings;

import java.util.ArrayList;

/**
 * Skins are installed packages named com.ixvarex.vivokb.skins.NAME. A drawable or colour the
 * chosen skin lacks, and every one of the "default" skin, comes from this application's own
 * resources under the same name.
 */
public final class SkinManager {
	private static final String SKIN_PACKAGE_PREFIX = "com.ixvarex.vivokb.skins.";

	private static Context context = null;

	private static CharSequence[] skinNames = { "Default" };

	private static CharSequence[] skinValues = { "default" };

	/**
	 * Message 50 posted here makes the running keyboard reload through DeviceInfo.
	 */
	public static Handler restartHandler = new SkinRestartHandler();

	public static void init(Context ctx) {
		// The application context is kept rather than the caller's, so this static field does not
		// hold on to a service or activity.
		context = ctx.getApplicationContext();
	}

	/**
	 * Lists "default" first, then every installed skin package by its label.
	 */
	public static void scanSkins() {
		PackageManager pm = context.getPackageManager();
		ArrayList<CharSequence> names = new ArrayList<CharSequence>();
		ArrayList<CharSequence> values = new ArrayList<CharSequence>();
		names.add("Default");
		values.add("default");
		// Flag 0 asks for basic package info. A null applicationInfo falls back to the package
		// name as the label.
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			if (info.packageName.startsWith(SKIN_PACKAGE_PREFIX)) {
				names.add(info.applicationInfo != null ? pm.getApplicationLabel(info.applicationInfo)
						: info.packageName);
				// The stored value is the package name without the prefix:
				// com.ixvarex.vivokb.skins.blue gives blue, which getSkinPackage turns back into
				// the full name.
				values.add(info.packageName.substring(SKIN_PACKAGE_PREFIX.length()));
			}
		}
		// The arrays are replaced, not changed, so arrays returned by the getters before a scan
		// keep the old list.
		skinNames = names.toArray(new CharSequence[names.size()]);
		skinValues = values.toArray(new CharSequence[values.size()]);
	}

	public static CharSequence[] getSkinNames() {
		return skinNames;
	}

	public static CharSequence[] getSkinValues() {
		return skinValues;
	}

	public static Drawable loadSkinDrawable(String name) {
		Resources res = getSkinResources();
		// getIdentifier returns 0 when the skin lacks the name, and the lookup then repeats in
		// this application. A name found in neither makes getDrawable throw
		// Resources.NotFoundException.
		int id = res.getIdentifier(name, "drawable", getSkinPackage());
		if (id == 0) {
			res = context.getResources();
			id = res.getIdentifier(name, "drawable", context.getPackageName());
		}
		return res.getDrawable(id);
	}

	public static int getSkinColor(String name) {
		Resources res = getSkinResources();
		// The same two-step lookup as for drawables; a colour missing from both makes getColor
		// throw.
		int id = res.getIdentifier(name, "color", getSkinPackage());
		if (id == 0) {
			res = context.getResources();
			id = res.getIdentifier(name, "color", context.getPackageName());
		}
		return res.getColor(id);
	}

	private static String getSkinPackage() {
		String skin = AppSettings.getSkinName();
		// A null or "default" setting resolves to this application's own package.
		if (skin == null || skin.equals("default"))
			return context.getPackageName();
		return SKIN_PACKAGE_PREFIX + skin;
	}

	/**
	 * The resources of the chosen skin, or this application's own when it is not installed.
	 */
	private static Resources getSkinResources() {
		try {
			return context.getPackageManager().getResourcesForApplication(getSkinPackage());
		} catch (PackageManager.NameNotFoundException e) {
			return context.getResources();
		}
	}
}

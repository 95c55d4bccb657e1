/*
 * One static helper that reports whether anything, file or directory, exists at a path.
 */
package com.ixvarex.vivokb.remote;

import java.io.File;

public final class FileUtils {
	public static boolean fileExists(String path) {
		return new File(path).exists();
	}
}

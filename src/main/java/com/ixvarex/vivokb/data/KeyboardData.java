/*
 * Loads the engine's dictionaries from raw resources into byte arrays. loadKeyboardData picks a
 * resource by engine mode and remembers the Resources it was given; getDefaultData then reuses
 * them for the association data. Both go through read, which copies a whole resource into memory.
 */
package com.ixvarex.vivokb.data;

import android.content.res.Resources;
import android.os.Environment;

import com.ixvarex.vivokb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input engine's data, kept as UTF-8 text in res/raw, one entry a line: spelling, tab, words
 * separated by spaces (a line without a tab is a word spelled as itself). The handwriting list
 * holds a character, tab, its stroke template instead.
 */
public final class KeyboardData {
	/**
	 * The Resources of the last loadKeyboardData call, which getDefaultData reads from.
	 */
	private static Resources resources = null;

	/**
	 * The dictionary of an ImeEngine mode: 2 and 3 Myanmar, 4 and 5 pinyin, 30 the handwriting
	 * characters, any other (10, 21) English.
	 */
	public static byte[] loadKeyboardData(int mode, Resources res) {
		// Stored before reading, because read and getDefaultData use this field. getDefaultData
		// therefore needs an earlier loadKeyboardData call.
		resources = res;
		switch (mode) {
		case 2: case 3: return read(R.raw.dict_mm);
		case 4: case 5: return read(R.raw.dict_py);
		case 30: return read(R.raw.hw_chars);
		default: return read(R.raw.dict_en);
		}
	}

	/**
	 * The association data: a committed word, tab, the words offered after it.
	 */
	public static byte[] getDefaultData() {
		return read(R.raw.assoc);
	}

	/**
	 * Makes the user data folder on external storage.
	 */
	public static void createUserDir() {
		// mkdirs also creates missing parent folders; its result is not checked.
		new File(Environment.getExternalStorageDirectory(), "vivokb").mkdirs();
	}

	private static byte[] read(int id) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = resources.openRawResource(id);
			byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 or 0. The result is the whole
			// resource, or an empty array if opening fails.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
		} catch (IOException e) {
			// an unreadable resource gives the engine what was read, or no data
		}
		return out.toByteArray();
	}
}

package com.ixvarex.vivokb.data;

import android.content.res.Resources;

/**
 * SKELETON (signatures only, replaced by issue 3).
 */
public final class KeyboardData {
    public static byte[] loadKeyboardData(int mode, Resources res) { return new byte[0]; }
    public static byte[] getDefaultData() { return new byte[0]; }
    public static void createUserDir() { }
}

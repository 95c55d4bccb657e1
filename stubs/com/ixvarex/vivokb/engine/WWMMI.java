package com.ixvarex.vivokb.engine;

/**
 * SKELETON (signatures only, replaced by issue 3): stand-in for the native input engine binding.
 */
public final class WWMMI {
    public static int hwInit(byte[] data, int flags) { return 0; }
    public static int hwRecognize(short[] strokes, char[] output, int maxCount, int range) { return 0; }
    public static char[] imGetGlobals_All_candidates(int index, int flag) { return new char[0]; }
    public static int imGetGlobals_All_candidatesNum() { return 0; }
    public static int imGetGlobals_All_select(int index) { return 0; }
    public static int imGetGlobals_outputInfo_candidateIndex() { return 0; }
    public static int imGetGlobals_outputInfo_candidatesNum() { return 0; }
    public static char[] imGetGlobals_outputInfo_compString() { return new char[0]; }
    public static char[] imGetGlobals_outputInfo_inputString() { return new char[0]; }
    public static int imGetGlobals_outputInfo_isAssociateMode() { return 0; }
    public static int imGetGlobals_outputInfo_isCanUpScreen() { return 0; }
    public static int imGetGlobals_outputInfo_isSwypeing() { return 0; }
    public static int imGetGlobals_outputInfo_syllableNum() { return 0; }
    public static char[] imGetGlobals_outputInfo_syllables(int index) { return null; }
    public static int imGetGlobals_outputInfo_upscreenLen() { return 0; }
    public static char[] imGetGlobals_outputInfo_upscreenStr() { return new char[0]; }
    public static void imSetGlobals_initData_asseData(byte[] data) { }
    public static void imSetGlobals_initData_imeData(byte[] data) { }
    public static void imSetGlobals_inputMode(int inputMode) { }
    public static void imSetGlobals_keyBoard(int keyboard) { }
    public static void imSetGlobals_language(int language) { }
    public static void imSetGlobals_uiInfo_candMinSpacing(int spacing) { }
    public static void imSetGlobals_uiInfo_candidateWidth(int width) { }
    public static void imSplImeDeinit() { }
    public static void imSplImeInit() { }
    public static int imSplImeProcessKey(int key, int action, int param) { return 1; }
    public static int imSplImeProcessKeys(char[] keys, int length, int flags) { return 1; }
    public static int imSplImeSan2Zaw(char[] input, int length, char[] output) { return 0; }
    public static int imSplImeSan2My3(char[] input, int length, char[] output) { return 0; }
}

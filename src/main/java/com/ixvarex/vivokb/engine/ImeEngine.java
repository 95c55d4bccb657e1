/*
 * Wraps one process-wide native input engine, reached through WWMMI, behind static state.
 * initialize or configure records language, mode and keyboard type, then calls setupEngine, which
 * rebuilds the native engine or, for language 66 in mode 30, sets up handwriting buffers. Each
 * input or selection call forwards to native code and then caches candidateCount, canUpScreen and
 * upScreenString, which callers read back through getters. Candidates are walked with
 * hasNextCandidate and nextCandidate through candidateIndex, which each input resets to 0. In mode
 * 30 the ink and recognised candidates are kept in Java fields, and the same getters read those.
 */
package com.ixvarex.vivokb.engine;

import android.content.res.Resources;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.CodeLabelPair;
import com.ixvarex.vivokb.InputState;
import com.ixvarex.vivokb.data.KeyboardData;

import java.util.ArrayList;

/**
 * IME engine wrapper for native WWMMI integration.
 * Handles keyboard input processing, candidate selection, and handwriting recognition.
 */
public final class ImeEngine {

    // State variables
    private static Resources resources;
    /**
     * Set only by initialize; configure leaves it unchanged.
     */
    private static boolean initialized = false;
    private static int language = 0;
    private static int mode = 0;
    /**
     * Only 9 is treated differently: setupEngine passes 1 to native for it and 2 for any other
     * value, and processKeyCode remaps key 49 in mode 4 when it is 9.
     */
    private static int keyboardType = 0;
    /**
     * Java-side cursor for nextCandidate, distinct from the native index that getCandidateIndex
     * returns.
     */
    private static int candidateIndex = 0;
    /**
     * Cached native count, re-read after each accepted native call; in mode 30 the size of
     * handwritingCandidates bounds iteration instead.
     */
    private static int candidateCount = 0;
    private static boolean canUpScreen = false;
    /**
     * Trimmed text ready to commit; the code sets it to "" whenever canUpScreen turns false.
     */
    private static String upScreenString = "";
    /**
     * 0 means unshifted; for language 13 key 4103 cycles 0, 1, 2, and state 1 is released after
     * one accepted key.
     */
    private static int shiftState = 0;

    // Handwriting state
    private static int pointCount = 0;
    /**
     * Flat x,y shorts, so pointCount counts shorts, not points; stays null until setupEngine runs
     * for language 66 in mode 30.
     */
    private static short[] strokeBuffer = null;
    /**
     * Null until handwriting setup, so the mode 30 paths that use it need setupEngine to have run
     * for language 66 first.
     */
    private static ArrayList<String> handwritingCandidates = null;

    private ImeEngine() {
        // Utility class - prevent instantiation
    }

    /**
     * Sets the shift state (0 = unshifted).
     */
    public static void setShiftState(int state) {
        shiftState = state;
    }

    /**
     * Selects the given candidate.
     */
    public static void selectCandidate(CodeLabelPair candidate) {
        // Handwriting selection stays in Java: the label becomes the commit text and the ink and
        // candidate list are discarded, with no native call.
        if (mode == 30) {  // handwriting mode
            handwritingCandidates.clear();
            pointCount = 0;
            canUpScreen = true;
            upScreenString = candidate.getLabel();
        } else {
            // The code given here is the index that nextCandidate assigned; afterwards the commit
            // text and a fresh candidate count are read back.
            WWMMI.imGetGlobals_All_select(candidate.getCode());
            canUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
            if (canUpScreen) {
                // Only upscreenLen chars of the native buffer are taken, then trimmed.
                upScreenString = new String(WWMMI.imGetGlobals_outputInfo_upscreenStr(), 0,
                                           WWMMI.imGetGlobals_outputInfo_upscreenLen());
                upScreenString = upScreenString.trim();
            } else {
                upScreenString = "";
            }
            candidateIndex = 0;
            candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
        }
    }

    /**
     * Checks if engine is initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Configures the engine with specific parameters.
     */
    public static boolean configure(int lang, int imeMode, int kbType) {
        // Counters and shift are reset before the rebuild; KeyboardData is loaded with the
        // resources saved by initialize.
        candidateIndex = 0;
        candidateCount = 0;
        language = lang;
        mode = imeMode;
        keyboardType = kbType;
        shiftState = 0;
        setupEngine();
        return true;
    }

    /**
     * Initializes the engine.
     */
    public static boolean initialize(Resources res, int kbType) {
        resources = res;
        // Starts in language 66, mode 2, one of the pairs setupEngine rebuilds natively.
        language = 66;
        mode = 2;
        keyboardType = kbType;
        setupEngine();
        initialized = true;
        return true;
    }

    /**
     * Processes text input.
     */
    public static boolean processInput(String text) {
        boolean result = false;
        // Null or empty text returns false with no state change.
        if (text != null && text.length() > 0) {
            canUpScreen = false;
            candidateIndex = 0;

            // the native input is limited to 32 characters
            if (getInputLength() < 32) {
                // Input is capped at 32 chars: with 30 already entered and "abcd" given, only "ab"
                // is sent.
                if (getInputLength() + text.length() > 32) {
                    text = text.substring(0, 32 - getInputLength());
                }
                // A nonzero native result rejects the text, returning false without refreshing
                // candidateCount.
                int ret = WWMMI.imSplImeProcessKeys(text.toCharArray(), text.length(), 0);
                if (ret != 0) {
                    return result;
                }
            }

            // Also reached when the input is already at 32, when nothing is sent but true is still
            // returned.
            candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
            result = true;
        }
        return result;
    }

    /**
     * Converts text to the legacy font encoding.
     * Maps Latin key letters to legacy font glyph strings (private-use code points).
     */
    public static String mapToLegacyFont(String input) {
        // Legacy font character mapping table
        String[] spkMap = {
            "\u103B -", "-\u103A", "-\u103C", "-\u103D", "-\u102D -\u102E", "-\u102F -\u1037",
            "-\u102C", "-\u1039", "-\u1036 -\u1032", "-\u1038", "\uE0E8", "\uE242",
            "\uE360", "\uE442", "\uE461", "\uE4E3", "\uE57E", "\uE608",
            "\uE696", "\uE716", "\u1031", "\uE72B", "\uE757", "\uE7F4",
            "\uE8B2", "\uE933", "\uE97B", "\uEA81", "\uEBF0", "\uEF34",
            "\uF13E", "\uF1D7", "\uF2BE", "\uF3E2", "\u101E", "\uF599",
            "\uF60A", "\uF616", "\uF61D", "\uE048\uE049", "\uE70D\uE723",
            "\uE715\uF5FD", "\uED0C", "\uEE97"
        };
        // Each char's position in this string indexes the 44-entry table: 'a' is index 0 and 'B'
        // index 27.
        String LATIN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQR";
        String result = "";

        // Chars outside the string, such as 'S' to 'Z' or digits, are copied unchanged; entries
        // can be longer than one char, so output length may differ.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = LATIN_CHARS.indexOf(c);
            if (idx != -1) {
                if (c == 42 && mode == 3) {  // asterisk
                    result += c;
                } else {
                    result += spkMap[idx];
                }
            } else {
                result += c;
            }
        }
        return result;
    }

    /**
     * Sets up engine for current mode.
     */
    public static void setupEngine() {
        candidateIndex = 0;
        candidateCount = 0;

        // Only these pairs, plus mode 21 in any language, rebuild the native engine; any other
        // combination leaves it untouched apart from handwriting setup below.
        boolean isSupportedMode = (language == 66 && mode == 2)
                || (language == 66 && mode == 3)
                || (language == 8 && mode == 4)
                || (language == 8 && mode == 5)
                || (language == 13 && mode == 10)
                || (mode == 21);

        if (isSupportedMode) {
            // Deinitializing first means each call rebuilds the engine from the globals set next,
            // discarding any composition in progress.
            WWMMI.imSplImeDeinit();
            WWMMI.imSetGlobals_language(language);

            int inputMode;
            // Modes 2 and 3 give native input mode 4, modes 4 and 5 give 1, mode 10 gives 5 and
            // mode 21 gives 6.
            switch (mode) {
                case 2:  inputMode = 4; break;
                case 3:  inputMode = 4; break;
                case 4:  inputMode = 1; break;
                case 5:  inputMode = 1; break;
                case 10: inputMode = 5; break;
                case 21: inputMode = 6; break;
                default: inputMode = 0; break;
            }
            // Keyboard type 9 maps to 1, all others to 2
            int kbType = (keyboardType != 9) ? 2 : 1;

            // Initialize engine
            WWMMI.imSetGlobals_inputMode(inputMode);
            WWMMI.imSetGlobals_keyBoard(kbType);
            WWMMI.imSetGlobals_initData_imeData(KeyboardData.loadKeyboardData(mode, resources));
            WWMMI.imSetGlobals_initData_asseData(KeyboardData.getDefaultData());
            WWMMI.imSetGlobals_uiInfo_candidateWidth(1);
            WWMMI.imSetGlobals_uiInfo_candMinSpacing(0);
            WWMMI.imSplImeInit();
            // After init three keys are sent: 145, then 150 with 1 for modes 2 and 3, then 149
            // with the association setting read now, so a later settings change takes effect only
            // on the next setupEngine.
            WWMMI.imSplImeProcessKey(145, 0, 0);

            int pinyinMode = (mode == 2 || mode == 3) ? 1 : 0;
            WWMMI.imSplImeProcessKey(150, 0, pinyinMode);

            int associateEnabled = AppSettings.isAssociateEnabled() ? 1 : 0;
            WWMMI.imSplImeProcessKey(149, 0, associateEnabled);
        } else {
            // Each call allocates a fresh 2048-short buffer and empty list and starts the
            // recognizer with the mode 30 data; the native IME is not deinitialized here.
            if (language == 66 && mode == 30) {  // handwriting mode
                pointCount = 0;
                strokeBuffer = null;
                strokeBuffer = new short[2048];
                handwritingCandidates = null;
                handwritingCandidates = new ArrayList<String>();
                WWMMI.hwInit(KeyboardData.loadKeyboardData(mode, resources), 0);
            }
        }
    }

    /**
     * Processes key code input.
     */
    public static boolean processKeyCode(int keyCode) {
        boolean result = false;
        // Cleared up front, so a rejected or unmapped key reports no commit text.
        canUpScreen = false;
        upScreenString = "";

        // For language 13, pressing this once gives state 1, and the next accepted key drops it to
        // 0; pressing twice gives 2, which persists until pressed again. Every language still
        // refreshes candidates and returns true.
        if (keyCode == 4103) {  // cycles the shift state
            if (language == 13) {
                switch (shiftState) {
                    case 0: shiftState = 1; break;
                    case 1: shiftState = 2; break;
                    default: shiftState = 0; break;
                }
            }
            candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
            candidateIndex = 0;
            result = true;
        } else if (mode != 22) {
            // The mapper returns 0 for unknown codes, which are dropped with false.
            int nativeKeyCode = KeyCodeMapper.toKeyCode(keyCode, shiftState != 0);
            if (nativeKeyCode != 0) {
                // Key 49 is sent as 39 in mode 4 on keyboard type 9
                if (nativeKeyCode == 49 && mode == 4 && keyboardType == 9) {
                    nativeKeyCode = 39;
                }
                // A nonzero result leaves candidates, shift and the cleared commit fields as they
                // are.
                int ret = WWMMI.imSplImeProcessKey(nativeKeyCode, 0, shiftState != 0 ? 1 : 0);
                if (ret == 0) {
                    candidateIndex = 0;
                    candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
                    canUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
                    if (canUpScreen) {
                        upScreenString = new String(WWMMI.imGetGlobals_outputInfo_upscreenStr(), 0,
                                                   WWMMI.imGetGlobals_outputInfo_upscreenLen());
                        upScreenString = upScreenString.trim();
                    } else {
                        upScreenString = "";
                    }
                    // A one-shot shift is released after a key
                    if (language == 13 && shiftState == 1) {
                        shiftState = 0;
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Processes handwriting input.
     */
    public static boolean processHandwriting(int x, int y, int action) {
        // Checked only when Java assertions are enabled, so callers must keep to mode 30, where
        // strokeBuffer exists.
        assert mode == 30;
        boolean result = true;
        canUpScreen = false;
        upScreenString = "";
        candidateIndex = 0;

        if (action == 0) {  // stroke point
            // The slack of 6 keeps room for an end-of-stroke record and the two terminators
            // recognizeHandwriting adds; with pointCount even, points stop at 2042 shorts, and
            // excess points are dropped while still returning true.
            if (pointCount + 6 < strokeBuffer.length) {
                strokeBuffer[pointCount++] = (short) x;
                strokeBuffer[pointCount++] = (short) y;
            }
        } else if (action == 1) {  // end of stroke
            // The release point is stored with a (-1, 0) marker while it and the two terminators
            // fit, as points are, and then all the ink so far is recognised again.
            if (pointCount + 6 <= strokeBuffer.length) {
                strokeBuffer[pointCount++] = (short) x;
                strokeBuffer[pointCount++] = (short) y;
                strokeBuffer[pointCount++] = -1;
                strokeBuffer[pointCount++] = 0;
            }
            recognizeHandwriting();
        } else if (action == 3) {  // clear strokes
            // Clearing with no ink returns false; any action other than 0, 1 and 3 changes nothing
            // but the reset fields and returns true.
            if (pointCount > 0) {
                pointCount = 0;
                handwritingCandidates.clear();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Converts text for the Zawgyi output.
     * Maps Latin key letters to Burmese characters.
     */
    public static String mapToZawgyi(String input) {
        // Zawgyi mapping table
        String[] zawgyiMap = {
            "\u103B -", "-\u103A", "-\u103C", "-\u103D", "-\u102D -\u102E", "-\u102F -\u1037",
            "-\u102C", "-\u1039", "-\u1036 -\u1032", "-\u1038", "\u1000", "\u1001",
            "\u1002", "\u1003", "\u1004", "\u1005", "\u1006", "\u1007",
            "\u100A", "\u100C", "\u1031", "\u100F", "\u1010", "\u1011",
            "\u1012", "\u1013", "\u1014", "\u1015", "\u1016", "\u1019",
            "\u101A", "\u101B", "\u101C", "\u101D", "\u101E", "\u101F",
            "\u1021", "\u1025", "\u1027", "\u104C\u104D", "\u100B\u100D", "\u100E\u1020",
            "\u1017", "\u1018"
        };
        String LATIN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQR";
        String result = "";

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = LATIN_CHARS.indexOf(c);
            if (idx != -1) {
                if (c == 42 && mode == 3) {  // asterisk
                    result += c;
                } else {
                    result += zawgyiMap[idx];
                }
            } else {
                result += c;
            }
        }
        return result;
    }

    /**
     * Flushes all input.
     */
    public static void flushInput() {
        candidateIndex = 0;
        candidateCount = 0;
        // Sends key 134 until the engine returns nonzero; candidateCount is zeroed, not re-read,
        // and the commit fields are not touched.
        while (WWMMI.imSplImeProcessKey(134, 0, 0) == 0) {
            // Repeat while the engine accepts the key
        }
    }

    /**
     * Processes a character directly.
     */
    public static boolean processChar(int charCode) {
        boolean result = false;
        boolean shift = shiftState != 0;
        int nativeKeyCode = 0;

        // Map character to native key code
        if ((charCode >= 97 && charCode <= 122) ||   // a-z
            (charCode >= 66 && charCode <= 90) ||    // B-Z
            (charCode >= 8001 && charCode <= 8045)) { // Extended
            nativeKeyCode = KeyCodeMapper.toKeyCode(charCode, shift);
        }

        if (nativeKeyCode != 0) {
            // Shift is applied by the mapper, so the flag is 0 here. Unlike processKeyCode, this
            // does not refresh the up-screen fields; the candidates of the swipe are re-read.
            int ret = WWMMI.imSplImeProcessKey(nativeKeyCode, 2, 0);
            // On failure shift and candidates are left unchanged and false is returned.
            if (ret == 0) {
                candidateIndex = 0;
                candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
                // A one-shot shift is released after a key
                if (language == 13 && shiftState == 1) {
                    shiftState = 0;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Gets the current language.
     */
    public static int getLanguage() {
        return language;
    }

    /**
     * Converts text for the MY3 output.
     * Maps Latin key letters to Burmese characters using a different mapping table.
     */
    public static String mapToMyanmar3(String input) {
        // Myanmar3 mapping table
        String[] myanmar3Map = {
            "\u103C", "\u103B", "\u103D", "\u103E", "\u102D \u102E", "\u102F \u1037",
            "\u102C", "\u103A", "\u1036 \u1032", "\u1038", "\u1000", "\u1001",
            "\u1002", "\u1003", "\u1004", "\u1005", "\u1006", "\u1007",
            "\u100A", "\u100C", "\u1031", "\u100F", "\u1010", "\u1011",
            "\u1012", "\u1013", "\u1014", "\u1015", "\u1016", "\u1019",
            "\u101A", "\u101B", "\u101C", "\u101D", "\u101E", "\u101F",
            "\u1021", "\u1025", "\u1027", "\u104C\u104D", "\u100B\u100D", "\u100E\u1020",
            "\u1017", "\u1018"
        };
        // Only the first ten entries differ from zawgyiMap, and entries from index 10 on are
        // identical.
        String LATIN_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQR";
        String result = "";

        // Same lookup and pass-through as mapToZawgyi.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            int idx = LATIN_CHARS.indexOf(c);
            if (idx != -1) {
                if (c == 42 && mode == 3) {  // asterisk
                    result += c;
                } else {
                    result += myanmar3Map[idx];
                }
            } else {
                result += c;
            }
        }
        return result;
    }

    /**
     * Selects a candidate by index.
     */
    public static void processCandidateSelect(int index) {
        // The index travels as the third argument of key 148, unlike selectCandidate; there is no
        // handwriting branch, so mode 30 still goes to native code.
        WWMMI.imSplImeProcessKey(148, 0, index);
        canUpScreen = WWMMI.imGetGlobals_outputInfo_isCanUpScreen() != 0;
        if (canUpScreen) {
            upScreenString = new String(WWMMI.imGetGlobals_outputInfo_upscreenStr(), 0,
                                       WWMMI.imGetGlobals_outputInfo_upscreenLen());
            upScreenString = upScreenString.trim();
        } else {
            upScreenString = "";
        }
        candidateIndex = 0;
        candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
    }

    /**
     * Gets the current mode.
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Gets syllables at a specific index.
     */
    public static String getSyllables(int index) {
        char[] syllableArray = WWMMI.imGetGlobals_outputInfo_syllables(index);
        if (syllableArray != null) {
            // A null native array gives null, not "".
            return String.valueOf(syllableArray, 0, syllableArray.length);
        }
        return null;
    }

    /**
     * Gets the current input state.
     */
    public static InputState getInputState() {
        // Handwriting is checked first, then associate mode, which wins over input that is
        // present.
        if (mode == 30) {  // handwriting mode
            return pointCount > 0 ? InputState.INPUT : InputState.NO_INPUT;
        }
        if (WWMMI.imGetGlobals_outputInfo_isAssociateMode() > 0) {
            return InputState.ASSOCIATE;
        }
        return hasInput() ? InputState.INPUT : InputState.NO_INPUT;
    }

    /**
     * Checks if there is input.
     */
    public static boolean hasInput() {
        if (mode == 30) {  // handwriting mode
            return pointCount > 0;
        } else {
            // Input exists when the native input string is non-null and non-empty.
            char[] inputArray = WWMMI.imGetGlobals_outputInfo_inputString();
            return inputArray != null && inputArray.length > 0;
        }
    }

    /**
     * Gets the current shift state.
     */
    public static int getShiftState() {
        return shiftState;
    }

    /**
     * Sends action 3 to the engine and refreshes the candidates.
     */
    public static boolean clearComposition() {
        boolean result = false;
        // Key code 0 with action 3; the commit fields are left as they were.
        int ret = WWMMI.imSplImeProcessKey(0, 3, 0);
        if (ret == 0) {
            candidateIndex = 0;
            candidateCount = WWMMI.imGetGlobals_All_candidatesNum();
            result = true;
        }
        return result;
    }

    /**
     * Checks if up-screen text is available.
     */
    public static boolean isCanUpScreen() {
        return canUpScreen;
    }

    /**
     * Gets the up-screen text.
     */
    public static String getUpScreenString() {
        return upScreenString;
    }

    /**
     * Gets the composition string.
     */
    public static String getCompositionString() {
        String result = "";

        // Returns "" in handwriting, when not in INPUT state, or while swiping.
        if (mode == 30) {  // handwriting mode
            return "";
        }

        if (getInputState() != InputState.INPUT) {
            return "";
        }

        if (WWMMI.imGetGlobals_outputInfo_isSwypeing() != 0) {
            return "";
        }

        char[] compArray = WWMMI.imGetGlobals_outputInfo_compString();
        if (compArray != null) {
            result = String.valueOf(compArray, 0, compArray.length);

            if (mode != 2 && mode != 3) {
                return result;
            }
            // Apply font mapping in modes 2 and 3; no selected output gives an empty string
            if (AppSettings.isSanImSelected()) {
                return mapToLegacyFont(result);
            }
            if (AppSettings.isMy3ImSelected()) {
                return mapToMyanmar3(result);
            }
            if (AppSettings.isZawImSelected()) {
                return mapToZawgyi(result);
            }
        }
        return "";
    }

    /**
     * Gets the syllable count.
     */
    public static int getSyllableCount() {
        return WWMMI.imGetGlobals_outputInfo_syllableNum();
    }

    /**
     * Checks if there is a next candidate.
     */
    public static boolean hasNextCandidate() {
        if (mode == 30) {  // handwriting mode
            return candidateIndex < handwritingCandidates.size();
        } else {
            // Compares with the cached count, not the live native value.
            return candidateIndex < candidateCount;
        }
    }

    /**
     * Gets the next candidate.
     */
    public static CodeLabelPair nextCandidate() {
        if (mode == 30) {  // handwriting mode
            // Callers must check hasNextCandidate first, since List.get throws
            // IndexOutOfBoundsException past the end.
            CodeLabelPair candidate = new CodeLabelPair(candidateIndex, handwritingCandidates.get(candidateIndex));
            candidateIndex++;
            return candidate;
        }

        // The native path returns null past the end instead.
        if (candidateIndex < candidateCount) {
            char[] candArray = WWMMI.imGetGlobals_All_candidates(candidateIndex, 0);
            String candStr = String.valueOf(candArray, 0, candArray.length);
            CodeLabelPair candidate = new CodeLabelPair(candidateIndex, candStr);
            candidateIndex++;
            return candidate;
        }
        return null;
    }

    /**
     * Gets the top candidate.
     */
    public static String getTopCandidate() {
        if (candidateCount > 0) {
            // Reads candidate 0 with second argument 1, unlike the 0 nextCandidate passes; "" when
            // the cached count is zero.
            char[] candArray = WWMMI.imGetGlobals_All_candidates(0, 1);
            return String.valueOf(candArray, 0, candArray.length);
        }
        return "";
    }

    /**
     * Checks if there are only candidates (no active input).
     */
    public static boolean hasOnlyCandidates() {
        if (mode == 30) {  // handwriting mode
            return false;
        }

        // Uses the native count, not the cached one; true only when candidates exist with an empty
        // input string.
        if (WWMMI.imGetGlobals_outputInfo_candidatesNum() > 0) {
            char[] inputArray = WWMMI.imGetGlobals_outputInfo_inputString();
            if (inputArray == null || inputArray.length == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the current candidate index from native engine.
     */
    public static int getCandidateIndex() {
        return WWMMI.imGetGlobals_outputInfo_candidateIndex();
    }

    private static int getInputLength() {
        // A null native array counts as length 0.
        char[] inputArray = WWMMI.imGetGlobals_outputInfo_inputString();
        return inputArray != null ? inputArray.length : 0;
    }

    private static void recognizeHandwriting() {
        // Cleared even when there is no ink, leaving no candidates.
        handwritingCandidates.clear();
        if (pointCount > 0) {
            // Terminators go into a copy, so strokeBuffer can keep growing from pointCount. A
            // stroke (10,20), (30,40) released at (35,45) holds 10,20,30,40,35,45,-1,0, and the
            // copy gets -1,-1 at indices 8 and 9.
            short[] strokes = strokeBuffer.clone();
            strokes[pointCount] = -1;
            strokes[pointCount + 1] = -1;

            char[] output = new char[50];
            // Requests up to 40 results into a 50-char array; each nonzero char becomes one
            // candidate, and zeros are skipped without ending the loop.
            WWMMI.hwRecognize(strokes, output, 40, 65535);

            boolean zawMode = AppSettings.isZawImSelected();
            boolean my3Mode = AppSettings.isMy3ImSelected();

            for (int i = 0; i < 40; i++) {
                if (output[i] != 0) {
                    String recognized = String.format("%c", output[i]);
                    // Each char is converted natively into a 128-char buffer, keeping the returned
                    // length; Zawgyi is checked before Myanmar3.
                    if (zawMode) {
                        int inputLen = recognized.length();
                        char[] inputChars = recognized.toCharArray();
                        char[] outputChars = new char[128];
                        int outputLen = WWMMI.imSplImeSan2Zaw(inputChars, inputLen, outputChars);
                        handwritingCandidates.add(new String(outputChars, 0, outputLen));
                    } else if (my3Mode) {
                        int inputLen = recognized.length();
                        char[] inputChars = recognized.toCharArray();
                        char[] outputChars = new char[128];
                        int outputLen = WWMMI.imSplImeSan2My3(inputChars, inputLen, outputChars);
                        handwritingCandidates.add(new String(outputChars, 0, outputLen));
                    } else {
                        handwritingCandidates.add(recognized);
                    }
                }
            }
        }
    }
}

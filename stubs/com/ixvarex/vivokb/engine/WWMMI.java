package com.ixvarex.vivokb.engine;

import com.ixvarex.vivokb.AppSettings;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the maker's native input engine binding (a JNI library that can't be had): a
 * small engine in plain Java behind the same static calls ImeEngine makes. Dictionary and
 * association data come from KeyboardData (spelling, tab, words); Myanmar spellings and words
 * are key letters (LATIN), shown in the selected charset. Keys are handled when 0 is returned.
 */
public final class WWMMI {
    static final String LATIN = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQR";
    /** The letters of the phone keypad digits. */
    static final String[] PAD = { "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    /**
     * language 66 Myanmar, 8 Chinese, 13 English; inputMode 4 Myanmar, 1 pinyin, 5 English ABC
     * (keys committed at once), 6 English SMA; keyBoard 2 = 26 keys, 1 = 9 keys.
     */
    private static int language, inputMode, keyBoard;
    private static String[] dict = {}, asse = {}, hwList = {};
    /** What keys 145, 149 and 150 set after init; 149 (index 4) turns association on. */
    private static int[] settings = new int[6];
    private static StringBuilder input = new StringBuilder();
    private static ArrayList<String> cands = new ArrayList<String>();
    private static String upScreen = "";
    private static boolean associate, swype;

    public static void imSetGlobals_language(int l) { language = l; }
    public static void imSetGlobals_inputMode(int m) { inputMode = m; }
    public static void imSetGlobals_keyBoard(int k) { keyBoard = k; }
    public static void imSetGlobals_initData_imeData(byte[] data) { dict = lines(data); }
    public static void imSetGlobals_initData_asseData(byte[] data) { asse = lines(data); }
    public static void imSetGlobals_uiInfo_candMinSpacing(int spacing) { }
    public static void imSetGlobals_uiInfo_candidateWidth(int width) { }
    public static void imSplImeInit() { clear(); }
    public static void imSplImeDeinit() { clear(); }

    public static int imSplImeProcessKey(int key, int action, int param) {
        upScreen = "";
        if (key >= 145 && key <= 150 && key != 148) {
            settings[key - 145] = param;
            return 0;
        }
        if (key == 148)
            return imGetGlobals_All_select(param);
        if (action == 3) {
            boolean had = input.length() > 0 || cands.size() > 0;
            clear();
            return had ? 0 : 1;
        }
        if (key == 134) {
            if (input.length() == 0 && !associate)
                return 1;
            if (input.length() > 0)
                input.setLength(input.length() - 1);
            find();
            return 0;
        }
        if (associate)
            find();
        if (key == 133) {
            if (input.length() == 0)
                return 1;
            upScreen = show(input.toString());
            input.setLength(0);
            find();
            return 0;
        }
        if (key == 49 && language == 8 && keyBoard == 1)
            key = 39;
        char c = (char) key;
        if (!(key < 128 && Character.isLetterOrDigit(c) || key == 39)
                || keyBoard == 1 && Character.isDigit(c) && letters(c).length() == 0 && inputMode != 5)
            return 1;
        if (inputMode == 5) {
            upScreen = String.valueOf(c);
            return 0;
        }
        // a swipe (SMA letters of action 2) and typed keys each start their own input
        boolean sw = action == 2 && inputMode == 6;
        if (sw != swype)
            input.setLength(0);
        swype = sw;
        if (input.length() < 32)
            input.append(c);
        find();
        return 0;
    }

    /**
     * A letter while the 9-key input holds a digit replaces the last digit (the syllable list);
     * other keys are typed one by one.
     */
    public static int imSplImeProcessKeys(char[] keys, int length, int flags) {
        int ret = 0;
        upScreen = "";
        for (int i = 0; i < length; i++) {
            int d = lastDigit();
            if (Character.isLetter(keys[i]) && d >= 0) {
                input.setCharAt(d, keys[i]);
                find();
            } else {
                ret |= imSplImeProcessKey(keys[i], 0, 0);
            }
        }
        return ret;
    }

    /**
     * Commits candidate #index; with association on, the words that follow it become the
     * candidates.
     */
    public static int imGetGlobals_All_select(int index) {
        upScreen = "";
        if (index < 0 || index >= cands.size())
            return 1;
        String word = cands.get(index);
        upScreen = show(word);
        input.setLength(0);
        find();
        if (settings[4] != 0) {
            for (String line : asse)
                if (line.startsWith(word + "\t"))
                    cands.addAll(Arrays.asList(line.substring(word.length() + 1).split(" ")));
            associate = cands.size() > 0;
        }
        return 0;
    }

    public static char[] imGetGlobals_All_candidates(int index, int flag) {
        return show(cands.get(index)).toCharArray();
    }

    public static int imGetGlobals_All_candidatesNum() { return cands.size(); }
    public static int imGetGlobals_outputInfo_candidatesNum() { return cands.size(); }
    public static int imGetGlobals_outputInfo_candidateIndex() { return 0; }
    public static char[] imGetGlobals_outputInfo_compString() { return input.toString().toCharArray(); }
    public static char[] imGetGlobals_outputInfo_inputString() { return input.toString().toCharArray(); }
    public static int imGetGlobals_outputInfo_isAssociateMode() { return associate ? 1 : 0; }
    public static int imGetGlobals_outputInfo_isCanUpScreen() { return upScreen.length() > 0 ? 1 : 0; }
    public static int imGetGlobals_outputInfo_isSwypeing() { return swype ? 1 : 0; }
    public static char[] imGetGlobals_outputInfo_upscreenStr() { return upScreen.toCharArray(); }
    public static int imGetGlobals_outputInfo_upscreenLen() { return upScreen.length(); }

    /** The syllable list: the letters of the last digit of a 9-key input. */
    public static int imGetGlobals_outputInfo_syllableNum() {
        int d = lastDigit();
        return d < 0 ? 0 : letters(input.charAt(d)).length();
    }

    public static char[] imGetGlobals_outputInfo_syllables(int index) {
        return new char[] { letters(input.charAt(lastDigit())).charAt(index) };
    }

    public static int hwInit(byte[] data, int flags) {
        hwList = lines(data);
        return 0;
    }

    /**
     * Ranks the handwriting list by the strokes' features: their count, the direction (0 east,
     * counterclockwise in eighths) from each stroke's first point to its last, and the ink's
     * shape (w wide, t tall, s square), matched against each character's template.
     */
    public static int hwRecognize(short[] strokes, char[] output, int maxCount, int range) {
        String dirs = "";
        int x0 = 0, y0 = 0, x1 = 0, y1 = 0, minX = 65535, minY = 65535, maxX = -1, maxY = -1;
        boolean start = true;
        for (int i = 0; strokes[i] != -1 || strokes[i + 1] != -1; i += 2) {
            if (strokes[i] == -1) {
                dirs += (int) Math.round(Math.atan2(y0 - y1, x1 - x0) / (Math.PI / 4)) & 7;
                start = true;
                continue;
            }
            x1 = strokes[i];
            y1 = strokes[i + 1];
            if (start) {
                x0 = x1;
                y0 = y1;
                start = false;
            }
            minX = Math.min(minX, x1);
            maxX = Math.max(maxX, x1);
            minY = Math.min(minY, y1);
            maxY = Math.max(maxY, y1);
        }
        int w = maxX - minX, h = maxY - minY;
        char shape = w * 2 > h * 3 ? 'w' : h * 2 > w * 3 ? 't' : 's';
        long[] rank = new long[hwList.length];
        for (int k = 0; k < rank.length; k++) {
            String t = hwList[k].substring(2);
            int n = t.length() - 1, score = 4 * Math.abs(n - dirs.length())
                    + (t.charAt(n) == shape ? 0 : 2);
            for (int i = 0; i < Math.min(n, dirs.length()); i++) {
                int d = Math.abs(t.charAt(i) - dirs.charAt(i));
                score += Math.min(d, 8 - d);
            }
            rank[k] = (long) score << 16 | k;
        }
        Arrays.sort(rank);
        int count = Math.min(maxCount, rank.length);
        for (int k = 0; k < count; k++)
            output[k] = hwList[(int) (rank[k] & 0xffff)].charAt(0);
        if (count < output.length)
            output[count] = 0;
        return count;
    }

    public static int imSplImeSan2Zaw(char[] input, int length, char[] output) {
        return fromSan(input, length, output, false);
    }

    public static int imSplImeSan2My3(char[] input, int length, char[] output) {
        return fromSan(input, length, output, true);
    }

    /**
     * Each San character that mapToLegacyFont gives for a single key letter becomes that key
     * letter in the other charset; other characters pass through.
     */
    private static int fromSan(char[] in, int length, char[] out, boolean my3) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String c = String.valueOf(in[i]);
            for (int k = 0; k < LATIN.length(); k++) {
                String l = LATIN.substring(k, k + 1);
                if (ImeEngine.mapToLegacyFont(l).equals(c)) {
                    c = my3 ? ImeEngine.mapToMyanmar3(l) : ImeEngine.mapToZawgyi(l);
                    break;
                }
            }
            b.append(c);
        }
        b.getChars(0, b.length(), out, 0);
        return b.length();
    }

    private static String[] lines(byte[] data) {
        return new String(data, Charset.forName("UTF-8")).split("\n");
    }

    private static void clear() {
        input.setLength(0);
        cands.clear();
        upScreen = "";
        associate = swype = false;
    }

    /**
     * Myanmar key letters as plain text in the selected charset: each letter is its key's
     * character alone, the first of the label's alternatives without the "-" that stands for
     * the consonant a mark sits on.
     */
    private static String show(String s) {
        if (language != 66)
            return s;
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            String l = String.valueOf(c);
            b.append(LATIN.indexOf(c) < 0 ? l : map(l).split(" ")[0].replace("-", ""));
        }
        return b.toString();
    }

    /** A key letter's label in the selected charset, as ImeEngine shows the composition. */
    private static String map(String s) {
        if (AppSettings.isSanImSelected())
            return ImeEngine.mapToLegacyFont(s);
        if (AppSettings.isMy3ImSelected())
            return ImeEngine.mapToMyanmar3(s);
        if (AppSettings.isZawImSelected())
            return ImeEngine.mapToZawgyi(s);
        return s;
    }

    /** The letters of a 9-key digit: Myanmar key letters five a key from 1, else the keypad's. */
    private static String letters(char d) {
        int n = d - '0';
        if (language == 66)
            return n < 1 ? "" : LATIN.substring(n * 5 - 5, Math.min(n * 5, LATIN.length()));
        return PAD[n];
    }

    private static int lastDigit() {
        int i = keyBoard == 1 ? input.length() - 1 : -1;
        while (i >= 0 && !Character.isDigit(input.charAt(i)))
            i--;
        return i;
    }

    /**
     * The candidates of the input, leaving associate mode: Myanmar first offers the key letters
     * typed (a digit as its first letter); a swipe gives the words from its first to its last
     * letter whose letters lie along it in order; else entries whose spelling the input begins,
     * exact ones first.
     */
    private static void find() {
        associate = false;
        cands.clear();
        if (input.length() == 0)
            return;
        String in = language == 13 ? input.toString().toLowerCase() : input.toString();
        if (language == 66) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < in.length(); i++) {
                char c = in.charAt(i);
                b.append(keyBoard == 1 && Character.isDigit(c) ? letters(c).charAt(0) : c);
            }
            cands.add(b.toString());
        }
        ArrayList<String> more = new ArrayList<String>();
        for (String line : dict) {
            int t = line.indexOf('\t');
            int m = swype ? along(line, in) : match(t < 0 ? line : line.substring(0, t), in);
            for (String w : m == 0 ? new String[0] : line.substring(t + 1).split(" ")) {
                if (language == 13 && Character.isUpperCase(input.charAt(0)))
                    w = Character.toUpperCase(w.charAt(0)) + w.substring(1);
                if (!cands.contains(w) && !more.contains(w))
                    (m == 2 ? cands : more).add(w);
            }
        }
        cands.addAll(more);
    }

    /**
     * 2 when the spelling is the input, 1 when it begins with it, else 0. A 9-key digit stands
     * for its letters; a separator in the spelling may be left out of the input.
     */
    private static int match(String s, String in) {
        int j = 0;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (j < s.length() && s.charAt(j) == '\'' && c != '\'')
                j++;
            if (j == s.length() || c != s.charAt(j)
                    && !(keyBoard == 1 && Character.isDigit(c) && letters(c).indexOf(s.charAt(j)) >= 0))
                return 0;
            j++;
        }
        return j == s.length() ? 2 : 1;
    }

    /** 1 when the word starts and ends as the swipe does and its letters lie along it in order. */
    private static int along(String w, String swipe) {
        if (w.charAt(0) != swipe.charAt(0) || !w.endsWith(swipe.substring(swipe.length() - 1)))
            return 0;
        int j = 0;
        for (int i = 0; i < w.length(); i++) {
            while (j < swipe.length() && swipe.charAt(j) != w.charAt(i))
                j++;
            if (j == swipe.length())
                return 0;
        }
        return 1;
    }
}

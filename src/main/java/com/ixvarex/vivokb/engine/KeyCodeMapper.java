/*
 * Translates keyboard key and character codes into the codes the native engine accepts, returning
 * 0 for any unlisted code, which ImeEngine treats as a key to drop. ImeEngine passes its shift
 * state as the shifted flag, and only lowercase letters react to it.
 */
package com.ixvarex.vivokb.engine;

public final class KeyCodeMapper {

    /**
     * A static lookup with no state, so results depend only on the two arguments.
     */
    public static int toKeyCode(int key, boolean shifted) {
        int mapped = 0;
        switch (key) {
            // '*', digits and 'A' to 'Z' pass through unchanged, whatever shifted is.
            case 42: case 48: case 49: case 50: case 51:
            case 52: case 53: case 54: case 55: case 56:
            case 57: case 65: case 66: case 67: case 68:
            case 69: case 70: case 71: case 72: case 73:
            case 74: case 75: case 76: case 77: case 78:
            case 79: case 80: case 81: case 82: case 83:
            case 84: case 85: case 86: case 87: case 88:
            case 89: case 90:
                mapped = key;
                break;
            // Lowercase letters pass through, or become uppercase when shifted: 'c' (99) gives 65
            // + 2 = 67, which is 'C'.
            case 97: case 98: case 99: case 100: case 101:
            case 102: case 103: case 104: case 105: case 106:
            case 107: case 108: case 109: case 110: case 111:
            case 112: case 113: case 114: case 115: case 116:
            case 117: case 118: case 119: case 120: case 121:
            case 122:
                mapped = key;
                if (shifted) { mapped = 65 + (key - 97); }
                break;
            // Three control codes get native keys; 134 is the key flushInput repeats.
            case 4115: mapped = 134; break;
            case 4117: mapped = 133; break;
            case 4120: mapped = 39; break;
            // The extended codes ignore shifted: 8001 to 8026 give 'a' to 'z', 8027 to 8029 give
            // 'A' to 'C', and 8031 to 8045 give 'D' to 'R'.
            case 8001: mapped = 97; break;
            case 8002: mapped = 98; break;
            case 8003: mapped = 99; break;
            case 8004: mapped = 100; break;
            case 8005: mapped = 101; break;
            case 8006: mapped = 102; break;
            case 8007: mapped = 103; break;
            case 8008: mapped = 104; break;
            case 8009: mapped = 105; break;
            case 8010: mapped = 106; break;
            case 8011: mapped = 107; break;
            case 8012: mapped = 108; break;
            case 8013: mapped = 109; break;
            case 8014: mapped = 110; break;
            case 8015: mapped = 111; break;
            case 8016: mapped = 112; break;
            case 8017: mapped = 113; break;
            case 8018: mapped = 114; break;
            case 8019: mapped = 115; break;
            case 8020: mapped = 116; break;
            case 8021: mapped = 117; break;
            case 8022: mapped = 118; break;
            case 8023: mapped = 119; break;
            case 8024: mapped = 120; break;
            case 8025: mapped = 121; break;
            case 8026: mapped = 122; break;
            case 8027: mapped = 65; break;
            case 8028: mapped = 66; break;
            case 8029: mapped = 67; break;
            case 8031: mapped = 68; break;
            case 8032: mapped = 69; break;
            case 8033: mapped = 70; break;
            case 8034: mapped = 71; break;
            case 8035: mapped = 72; break;
            case 8036: mapped = 73; break;
            case 8037: mapped = 74; break;
            case 8038: mapped = 75; break;
            case 8039: mapped = 76; break;
            case 8040: mapped = 77; break;
            case 8041: mapped = 78; break;
            case 8042: mapped = 79; break;
            case 8043: mapped = 80; break;
            case 8044: mapped = 81; break;
            case 8045: mapped = 82; break;
        }

        // Codes not listed in the switch keep the initial 0.
        return mapped;
    }
}

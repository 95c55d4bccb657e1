/*
 * Extends the platform Keyboard so that each key parsed from XML becomes a LayoutKey with skin
 * drawables and sizes derived from the screen. Keys with codes 4103, 4117, 4115 and 4102 get extra
 * handling. createKeyFromXml remembers the 4103 key as the shift key and the 4117 key as the
 * return key. setShiftState, setShifted and applyActionLabel later change those keys' icons,
 * labels and letter case. refreshFromEngine reads the shift state from ImeEngine and pushes it
 * through both setters, while subclasses supply handleKey and may reshape the grid through the
 * column, row and width hooks.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.skin.SkinManager;

public abstract class KeyboardLayout extends Keyboard {

    protected LayoutKey shiftKey;

    private Keyboard.Key returnKey;
    private boolean shifted;
    private Drawable shiftOnIcon;
    private Drawable shiftOffIcon;
    /**
     * A value of 1 puts the on icon on the shift key; any other value, including 0, puts the off
     * icon back.
     */
    private int shiftState = 0;
    /**
     * Loaded once per layout. applyActionLabel puts it back on the return key whenever no labelled
     * action applies.
     */
    private Drawable returnIcon = SkinManager
            .loadSkinDrawable("keyboard_return_x");

    public abstract int handleKey(int primaryCode, KeyEvent event)
            throws UnmappedKeyException,
            PunctuationKeyException;

    public KeyboardLayout(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    /**
     * Reads the attribute as a resource reference with no namespace. A missing attribute or a
     * reference of 0 gives null, so the key is left without that drawable.
     */
    private static Drawable loadDrawable(Resources res, XmlResourceParser parser,
                                         String propName) {
        Drawable dr = null;
        int resId = parser.getAttributeResourceValue(null, propName, 0);
        if (resId != 0)
            dr = res.getDrawable(resId);
        return dr;
    }

    /**
     * Tries a dimension resource first and then a literal number. A value ending in %p is divided
     * by 100, so "12%p" gives 0.12 rather than pixels. Text that does not parse, or a missing
     * attribute, gives 0.
     */
    private static float loadDimension(Resources res,
                                       XmlResourceParser parser, String propName) {
        float fsize = 0.0F;
        int resId = parser.getAttributeResourceValue(null, propName, 0);
        if (resId != 0)
            fsize = res.getDimension(resId);
        else {
            String sval = parser.getAttributeValue(null, propName);
            if (sval != null) {
                try {
                    if (sval.endsWith("%p")) {
                        fsize = Float.parseFloat(sval.substring(0,
                                sval.length() - 2)) / 100;
                    } else {
                        fsize = Float.parseFloat(sval);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return fsize;
    }

    /**
     * Key width is the screen width divided by this count, and key height is the keyboard height
     * divided by getRowCount; subclasses override these to change the grid.
     */
    protected int getColumnCount() {
        return 10;
    }

    protected int getRowCount(Resources res) {
        return 5;
    }

    protected int computeKeyWidth(Resources res, LayoutKey key, int defaultKeyWidth) {
        return defaultKeyWidth;
    }

    protected Rect getKeyPadding(Resources res) {
        return null;
    }

    protected boolean hasSmileKey() {
        return false;
    }

    protected boolean isFullKeyboard() {
        return false;
    }

    protected boolean isAutoCapable() {
        return true;
    }

    protected boolean isCapsLocked() {
        return false;
    }

    public void onModeChanged() {
    }

    /**
     * Both setters read the same engine value, and any nonzero shift state counts as shifted for
     * the letter case.
     */
    public void refreshFromEngine() {
        setShiftState(ImeEngine.getShiftState());
        setShifted(ImeEngine.getShiftState() != 0);
    }

    public final void setShiftState(int shift_state) {
        shiftState = shift_state;
        if (shiftState == 1 && shiftKey != null) {
            shiftKey.setKeyIcon(shiftOnIcon);
        } else if (shiftKey != null) {
            shiftKey.setKeyIcon(shiftOffIcon);
        }
    }

    public final int getShiftState() {
        return shiftState;
    }

    /**
     * Clears the key's popup and text, then picks a label from the action bits.
     * IME_FLAG_NO_ENTER_ACTION is part of the mask, so a field carrying that flag matches no case
     * and gets the return icon. The same happens with no action or an unspecified action.
     */
    public final void applyActionLabel(Resources res, int imeOptions) {
        // Layouts whose XML had no key with code 4117 never set returnKey, so this call does
        // nothing for them.
        if (returnKey == null)
            return;
        returnKey.popupCharacters = null;
        returnKey.popupResId = 0;
        returnKey.text = null;

        switch (imeOptions
                & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                returnKey.iconPreview = null;
                returnKey.icon = null;
                returnKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                returnKey.iconPreview = null;
                returnKey.icon = null;
                returnKey.label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_DONE:
                returnKey.iconPreview = null;
                returnKey.icon = null;
                returnKey.label = res.getText(R.string.label_done_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                returnKey.iconPreview = null;
                returnKey.icon = null;
                returnKey.label = res.getText(R.string.label_search_key);
                break;
            case EditorInfo.IME_ACTION_SEND:
                returnKey.iconPreview = null;
                returnKey.icon = null;
                returnKey.label = res.getText(R.string.label_send_key);
                break;
            default:
                returnKey.icon = returnIcon;
                returnKey.label = null;
                break;
        }
        // The labelled branches clear iconPreview, so only the default branch can reach this line
        // with a preview left over from the XML.
        if (returnKey.iconPreview != null) {
            returnKey.iconPreview.setBounds(0, 0,
                    returnKey.iconPreview.getIntrinsicWidth(),
                    returnKey.iconPreview.getIntrinsicHeight());
        }
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent,
                                            int x, int y, XmlResourceParser parser) {
        LayoutKey key = new LayoutKey(res, parent, x, y, parser);
        // The casts truncate, so a %p value such as 0.12 is stored as 0.
        key.setTextSize((int) loadDimension(res, parser, "keyTextSize"));
        key.setLabelSize((int) loadDimension(res, parser, "labelTextSize"));
        key.setKeyBackground(loadDrawable(res, parser, "keyBackground"));
        key.setKeyIcon(loadDrawable(res, parser, "keyIcon"));
        key.setDisabledBackground(loadDrawable(res, parser,
                "keyDisableBackground"));
        key.setDisabledIcon(loadDrawable(res, parser, "keyDisableIcon"));

        // Every key writes the same gap values into its row, so the row's defaults end up equal to
        // the last key parsed in that row.
        int horizontalGap = res
                .getDimensionPixelSize(R.dimen.keyboard_key_xgap);
        int verticalGap = res
                .getDimensionPixelSize(R.dimen.keyboard_key_ygap);
        parent.defaultHorizontalGap = horizontalGap;
        parent.verticalGap = verticalGap;

        // key size from the screen size; the bottom row and right edge key take the remainder
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The setting is scaled by /100 against the screen height. A 1920 px screen at 40 gives
        // 768; five rows get 153 each, and a bottom-edge row also takes the 3 px left over, giving
        // 156.
        int keyboardHeight = (metrics.heightPixels * AppSettings
                .getKeyboardRowHeight(res)) / 100;
        int actualRowHeight = keyboardHeight / getRowCount(res);
        if ((parent.rowEdgeFlags & Keyboard.EDGE_BOTTOM) != 0) {
            actualRowHeight += keyboardHeight
                    - getRowCount(res) * actualRowHeight;
        }
        // The gap is subtracted so that the key plus its gap still fills the computed row pitch.
        parent.defaultHeight = key.height = actualRowHeight - verticalGap;

        // A 1079 px wide screen with 10 columns gives 107 per key. A right-edge key adds the 9 px
        // the division dropped, on top of whatever computeKeyWidth returned.
        int defaultKeyWidth = metrics.widthPixels / getColumnCount();
        int actualKeyWidth = computeKeyWidth(res, key, defaultKeyWidth);
        if ((key.edgeFlags & Keyboard.EDGE_RIGHT) != 0) {
            actualKeyWidth += metrics.widthPixels
                    - (getColumnCount() * defaultKeyWidth);
        }
        parent.defaultWidth = key.width = actualKeyWidth - horizontalGap;

        // Only codes 4103, 4117, 4115 and 4102 fall through to the function-key background below.
        // Code 4116 and every other code return early and keep the drawables from their XML.
        if (key.codes[0] == 4103) {
            key.setKeyIcon(SkinManager.loadSkinDrawable("cap_icon_x"));
            shiftKey = key;
            // The off icon is the drawable just loaded for this key, so setShiftState can swap
            // between it and the on icon.
            shiftOffIcon = shiftKey.getKeyIcon();
            shiftOnIcon = SkinManager.loadSkinDrawable("cap_on_icon");
        } else if (key.codes[0] == 4117) {
            // These branches set the platform icon field, whereas the 4103 branch sets LayoutKey's
            // own keyIcon.
            key.icon = SkinManager.loadSkinDrawable("keyboard_return_x");
            this.returnKey = key;
        } else if (key.codes[0] == 4115) {
            key.icon = SkinManager
                    .loadSkinDrawable("keyboard_delete_x");
        } else if (key.codes[0] == 4116) {
            return key;
        } else if (key.codes[0] == 4102) {
            key.icon = SkinManager
                    .loadSkinDrawable("keyboard_smile");
        } else {
            return key;
        }


        if (key.iconPreview != null) {
            key.iconPreview.setBounds(0, 0,
                    key.iconPreview.getIntrinsicWidth(),
                    key.iconPreview.getIntrinsicHeight());
        }
        key.setKeyBackground(SkinManager
                .loadSkinDrawable("keyboard_key_bg_function_x"));
        return key;
    }

    @Override
    public boolean setShifted(boolean shift) {
        // Rewrites every key on each call, even when shift is unchanged. Only key text and
        // one-character labels change case, and the conversion uses the default locale.
        for (Key key : getKeys()) {
            if (key.text != null) {
                String tmp = key.text.toString();
                if (shift) {
                    key.text = tmp.toUpperCase();
                } else {
                    key.text = tmp.toLowerCase();
                }
            }
            if (key.label != null && key.label.length() == 1) {
                String tmp = key.label.toString();
                if (shift) {
                    key.label = tmp.toUpperCase();
                } else {
                    key.label = tmp.toLowerCase();
                }
            }
        }
        // The shift key's on flag follows the boolean passed in, not shiftState. The return value
        // is true only when the stored flag actually flips.
        if (shiftKey != null) {
            shiftKey.on = shift;
        }
        if (shifted != shift) {
            shifted = shift;
            return true;
        }
        return false;
    }

    @Override
    public boolean isShifted() {
        return shifted;
    }
}

/*
 * A Keyboard.Key that carries its own text and label sizes, normal and disabled drawables, and an
 * enabled flag. KeyboardLayout.createKeyFromXml fills these in after the base constructor has
 * parsed the key from XML. enabled starts true, and no method shown here changes it.
 */
package com.ixvarex.vivokb;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

public final class LayoutKey extends Keyboard.Key {
    /**
     * Stays 0 until set; KeyboardLayout stores 0 when the XML gives no usable size.
     */
    private int textSize = 0;
    private int labelSize = 0;
    private Drawable keyBackground = null;
    private Drawable keyIcon = null;
    private boolean enabled = true;
    private Drawable disabledBackground = null;
    private Drawable disabledIcon = null;
    public Drawable longPressPreview = null;

    public LayoutKey(Resources res, Keyboard.Row parent, int x, int y,
                     XmlResourceParser parser) {
        super(res, parent, x, y, parser);
    }

    /**
     * Only toggles pressed. The base method also flips on for sticky keys, and that step is
     * skipped here, so a sticky key's on state changes only when other code sets it, as
     * KeyboardLayout.setShifted does for the shift key.
     */
    @Override
    public final void onReleased(boolean inside) {
        pressed = !pressed;
    }

    public final int getTextSize() {
        return textSize;
    }

    public final void setTextSize(int ts) {
        textSize = ts;
    }

    public final void setKeyBackground(Drawable kb) {
        keyBackground = kb;
    }

    public final Drawable getKeyBackground() {
        return keyBackground;
    }

    public final void setKeyIcon(Drawable ki) {
        keyIcon = ki;
    }

    public final void setLabelSize(int ls) {
        labelSize = ls;
    }

    public final Drawable getKeyIcon() {
        return keyIcon;
    }

    public final void setDisabledBackground(Drawable background) {
        disabledBackground = background;
    }

    public final void setDisabledIcon(Drawable icon) {
        disabledIcon = icon;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final Drawable getDisabledBackground() {
        return disabledBackground;
    }

    public final Drawable getDisabledIcon() {
        return disabledIcon;
    }

    public final boolean isSticky() {
        return sticky;
    }
}

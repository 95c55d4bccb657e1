/*
 * Base type for an input mode. It holds a keyboard layout, a mode id, layout and label resource
 * ids and a name, and only the protected name can change after construction. Subclasses must
 * answer the handwriting, Chinese and English queries; the numeric, candidate and symbol queries
 * answer false unless overridden.
 */
package com.ixvarex.vivokb;

public abstract class InputMode {
    private KeyboardLayout keyboard;
    private int modeId;
    private int layoutRes;
    private int labelRes;
    protected String name;

    public InputMode(KeyboardLayout keyboard, int modeId, int layoutId,
            int labelId,
            String name) {
        this.keyboard = keyboard;
        this.modeId = modeId;
        layoutRes = layoutId;
        this.name = name;
        labelRes = labelId;
    }

    public final KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public abstract boolean isHandWrite();

    /**
     * The base ignores the key code and returns a new DualFlag built with false on every call.
     */
    public DualFlag createPage(int keycode) {
        return new DualFlag(false);
    }

    public abstract boolean isChinese();

    public abstract boolean isEnglish();

    public boolean isNumeric() {
        return false;
    }

    public boolean isCandidateMode() {
        return false;
    }

    public boolean isSymbolMode() {
        return false;
    }

    public final int getModeId() {
        return modeId;
    }

    public final int getLayoutRes() {
        return layoutRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    public final String getName() {
        return name;
    }

    /**
     * Does nothing when the mode was built with a null keyboard; otherwise the layout reacts
     * through its onModeChanged hook.
     */
    public final void refreshKeyboard() {
        if (keyboard != null)
            keyboard.onModeChanged();
    }

}

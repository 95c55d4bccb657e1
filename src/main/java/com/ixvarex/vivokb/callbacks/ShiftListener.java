/*
 * Callback interface with a no-argument reset and a bindKey that takes an InputMode.
 */
package com.ixvarex.vivokb.callbacks;

import com.ixvarex.vivokb.InputMode;

public interface ShiftListener {
    void reset();
    void bindKey(InputMode inputMode);
}

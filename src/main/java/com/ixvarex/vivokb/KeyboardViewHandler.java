package com.ixvarex.vivokb;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * This class handles the key preview, repeat key and keyboard update messages
 * of a KeyboardView.
 */
final class KeyboardViewHandler extends Handler
{
	/**
	 * Reference to the containing KeyboardView.
	 */
    final KeyboardView keyboardView;
	
    KeyboardViewHandler(KeyboardView keyboardView)
    {
		super();
		this.keyboardView = keyboardView;
	}
    
    @Override public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: // show preview
            // arg1 carries the key. An arg2 of 1 marks a shifted preview, which is gated by
            // popupOnCancel instead of popupEnabled.
            final boolean isShift = (msg.arg2 == 1);
            final boolean enabled = isShift ? keyboardView.popupOnCancel
                : keyboardView.popupEnabled;
            if (enabled)
                keyboardView.showPreview(msg.arg1, isShift);
            break;
        case 2: // remove preview
            keyboardView.previewText.setVisibility(View.INVISIBLE);
			if (keyboardView.previewPopup.isShowing())
                keyboardView.previewPopup.dismiss();
            break;
		case 3: // repeat key
			// The repeat re-posts itself every 50 ms until fireRepeatKey returns false or the
			// pending message 3 is removed.
			if (keyboardView.fireRepeatKey()) {
                Message repeat = Message.obtain(this, 3);
                sendMessageDelayed(repeat, 50);
			}
			break;
        case 4: // update keyboard
			keyboardView.dismissAll();
			// Resetting to -1 before restoring touchedKey makes the second call a change from no
			// key.
			keyboardView.setCurrentKey(-1);
			keyboardView.setCurrentKey(keyboardView.touchedKey);
            break;
        default:
            break;
        }
    }
}

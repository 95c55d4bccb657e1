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
        case KeyboardView.MSG_SHOW_PREVIEW:
            // arg1 carries the key. An arg2 of 1 marks a long-press preview, which is gated by
            // popupOnCancel instead of popupEnabled.
            final boolean longPress = (msg.arg2 == 1);
            final boolean enabled = longPress ? keyboardView.popupOnCancel
                : keyboardView.popupEnabled;
            if (enabled)
                keyboardView.showPreview(msg.arg1, longPress);
            break;
        case KeyboardView.MSG_REMOVE_PREVIEW:
            keyboardView.previewText.setVisibility(View.INVISIBLE);
			if (keyboardView.previewPopup.isShowing())
                keyboardView.previewPopup.dismiss();
            break;
		case KeyboardView.MSG_REPEAT:
			// The repeat re-posts itself every 50 ms until fireRepeatKey returns false or the
			// pending MSG_REPEAT is removed.
			if (keyboardView.fireRepeatKey()) {
                Message repeat = Message.obtain(this, KeyboardView.MSG_REPEAT);
                sendMessageDelayed(repeat, 50);
			}
			break;
        case KeyboardView.MSG_LONGPRESS: // update keyboard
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

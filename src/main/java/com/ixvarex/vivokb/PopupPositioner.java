/*
 * Carries out one pending action on its TextPopup: 1 shows the popup, 2 dismisses it, and 3 moves
 * and resizes it. For showing and updating, the stored y offset is added to the anchor's current
 * top in the window, while x is used as stored. The scheduled flag is cleared after every run,
 * including runs with an unknown action, which do nothing.
 */
package com.ixvarex.vivokb;

import android.os.Handler;
import android.view.Gravity;

final class PopupPositioner extends Handler implements Runnable {
    final TextPopup popup;
    private int[] offset;
    private int width;
    private int height;
    private int pendingAction;
    private boolean scheduled;

    PopupPositioner(TextPopup popup) {
        offset = new int[2];
        scheduled = false;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (pendingAction) {
            case 1:
                // The location array belongs to the popup and is refreshed just before use, so the
                // y position tracks where the anchor is at that moment.
                popup.anchor.getLocationInWindow(popup.location);
                popup.showAtLocation(popup.anchor, Gravity.TOP | Gravity.LEFT, offset[0],
                        offset[1] + popup.location[1]);
                break;
            case 2:
                popup.dismiss();
                break;
            case 3:
                popup.anchor.getLocationInWindow(popup.location);
                popup.update(offset[0], offset[1] + popup.location[1], width,
                        height);
                break;
        }
        scheduled = false;
    }
}

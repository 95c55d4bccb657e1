/*
 * Hides the container's candidates when a message with code 1 arrives; every other code goes on to
 * the base Handler.
 */
package com.ixvarex.vivokb;

import android.os.Handler;
import android.os.Message;

final class CandidateHandler extends Handler {
    final CandidateContainer container;

    CandidateHandler(CandidateContainer container) {
        this.container = container;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                container.hideCandidates();
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }
}

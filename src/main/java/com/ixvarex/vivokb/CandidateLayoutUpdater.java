/*
 * A Runnable that, when run, sets the full candidate list's bottom margin to the close button's
 * current height and then fills the list from the shared builder's text, passing a backtick string
 * as the second argument.
 */
package com.ixvarex.vivokb;

import android.widget.RelativeLayout;

final class CandidateLayoutUpdater implements Runnable {
    private final StringBuilder builder;
    final CandidateContainer container;

    CandidateLayoutUpdater(CandidateContainer container, StringBuilder builder) {
        this.container = container;
        this.builder = builder;
    }

    @Override
    public final void run() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.fullWcl
                .getLayoutParams();
        // The margin handed to setRowsAndMargin is 0 when it did not change. For example, old 40
        // with a 40 px button gives 0, while old 0 with a 48 px button passes 48.
        int oldMargin = params.bottomMargin;
        params.bottomMargin = container.closeButton.getHeight();
        int rows = container.getContext().getResources()
                .getDimensionPixelSize(R.dimen.ZZZ_IV_WCL_ROWS);
        container.fullWcl.setRowsAndMargin(rows,
                oldMargin == params.bottomMargin ? 0 : params.bottomMargin);
        container.fullWcl.setWords(builder.toString(), "`");
    }
}

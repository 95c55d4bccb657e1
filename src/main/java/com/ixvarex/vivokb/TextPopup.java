/*
 * A PopupWindow that takes no touches and needs no input method, with a transparent background and
 * a PopupContentView as its content. Both that view and a PopupPositioner keep a reference back to
 * this popup. The positioner reads the anchor and the shared location array to place the window.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

public final class TextPopup extends PopupWindow {

    private Context context;

    View anchor;

    PopupContentView contentView;

    private int gravity;

    private PopupPositioner handler;

    /**
     * Filled only by setContentBackground, from the drawable's own padding.
     */
    private Rect padding = new Rect();

    int[] location = new int[2];

    public TextPopup(Context context, View anchor) {
        super(context);
        this.context = context;
        this.anchor = anchor;

        gravity = 0;
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setTouchable(false);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        contentView = new PopupContentView(this, context);
        contentView.setClickable(false);
        setContentView(contentView);

        handler = new PopupPositioner(this);

    }

    /**
     * Replaces the content view's background only when it is a different object, and copies that
     * drawable's padding into padding. A null drawable resets the padding to zero.
     */
    public final void setContentBackground(Drawable d) {
        if (contentView.getBackground() != d) {
            contentView.setBackgroundDrawable(d);
            if (d != null) {
                d.getPadding(padding);
            } else {
                padding.set(0, 0, 0, 0);
            }
        }
    }
}

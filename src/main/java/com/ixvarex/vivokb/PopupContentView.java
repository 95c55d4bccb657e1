/*
 * Draws a single centred item for a TextPopup: a drawable at its intrinsic size when one is set,
 * otherwise one line of bold black text. Text that would overflow the padded area is cut and ends
 * with "...". setContent stores the item and requests both a new layout and a redraw. onMeasure
 * then sizes the view to the item plus padding, unless the parent fixes the width exactly.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

final class PopupContentView extends View {
    final TextPopup owner;
    private int textColor = Color.BLACK;
    private Paint paint;
    private Drawable drawable;
    private String text;
    private float ellipsisPadding;
    private Paint.FontMetricsInt fontMetrics;

    public PopupContentView(TextPopup owner, Context context) {
        super(context);
        paint = new Paint();
        this.owner = owner;

        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);

        // Taken once from the paint's text size at construction, so a later change to that size
        // would leave the vertical centring out of date.
        fontMetrics = paint.getFontMetricsInt();
    }

    /**
     * Sets what onDraw shows: the drawable when not null, else the text.
     */
    final void setContent(String text, Drawable drawable, float ellipsisPadding) {
        this.text = text;
        this.drawable = drawable;
        this.ellipsisPadding = ellipsisPadding;
        requestLayout();
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (drawable != null) {
            // With a width of 101 and a drawable 30 wide, left is 35 and the right gap is 36, so
            // the bounds run from 35 to 66. An odd remainder therefore goes to the right, and a
            // drawable larger than the view gets bounds that extend past its edges.
            int dLeft = (width - drawable.getIntrinsicWidth()) / 2;
            int dRight = width - drawable.getIntrinsicWidth() - dLeft;
            int dTop = (height - drawable.getIntrinsicHeight()) / 2;
            int dBottom = height - drawable.getIntrinsicHeight() - dTop;
            drawable.setBounds(dLeft, dTop, width - dRight, height - dBottom);
            drawable.draw(canvas);
        } else if (text != null) {
            float textWidth = paint.measureText(text);
            float x = getPaddingLeft()
                    + (width - textWidth - (getPaddingLeft() + getPaddingRight())) / 2.0F;
            String drawnText = text;

            // Reached only when the text is wider than the area inside the padding. The loop drops
            // at least one character and stops once the prefix plus ellipsisPadding fits, or when
            // one character remains. The dots themselves are not measured, and a one-character
            // text is drawn unchanged however wide it is.
            if (x < getPaddingLeft()) {
                x = getPaddingLeft();
                float maxTextWidth = width - getPaddingLeft() - getPaddingRight();
                int len = drawnText.length();
                if (len > 1) {
                    float truncatedWidth;
                    do {
                        len--;
                        truncatedWidth = paint.measureText(drawnText, 0, len);
                    } while (truncatedWidth + ellipsisPadding > maxTextWidth && 1 < len);
                    drawnText = drawnText.substring(0, len) + "...";
                }
            }
            // Centres the font's line box vertically. A height of 40 with top -28 and bottom 7 (35
            // tall) puts the baseline at 2.5 + 28 = 30.5.
            canvas.drawText(drawnText, x, (height - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.top, paint);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specwMode = MeasureSpec.getMode(widthMeasureSpec);
        int specHmode = MeasureSpec.getMode(heightMeasureSpec);
        int specw = MeasureSpec.getSize(widthMeasureSpec);
        int spech = MeasureSpec.getSize(heightMeasureSpec);

        // When the width is EXACTLY, the height spec's size is used as well, whatever the height's
        // mode.
        if (specwMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(specw, spech);
        } else {
            int neww = getPaddingLeft() + getPaddingRight();
            int newh = getPaddingTop() + getPaddingBottom();
            if (drawable != null) {
                neww += drawable.getIntrinsicWidth();
                newh += drawable.getIntrinsicHeight();
            } else if (text != null) {
                neww += (int) paint.measureText(text);
                newh += fontMetrics.bottom - fontMetrics.top;
            }
            // Under AT_MOST the spec size is always taken: a limit of 300 with text 120 wide
            // measures 300. Under UNSPECIFIED the larger of the spec size and the content size
            // wins.
            int useH = specw > neww || specwMode == MeasureSpec.AT_MOST ? specw : neww;
            int useV = spech > newh || specHmode == MeasureSpec.AT_MOST ? spech : newh;
            setMeasuredDimension(useH, useV);
        }
    }
}

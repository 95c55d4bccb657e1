/*
 * A touch color picker drawn as a rainbow ring around a filled center circle that shows the
 * current color, which getColor returns. A touch anywhere outside the center sets the center color
 * to the ring color at that angle, interpolated from the same stops the sweep gradient uses. A
 * touch that starts in the center begins tracking, and an outline around the center then brightens
 * while the finger stays inside it. The radii are static and each constructor sets them from
 * dimension resources, so all instances share the last values loaded.
 */
package com.ixvarex.vivokb.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvarex.vivokb.R;

public class ColorView extends View {
	    private Paint ringPaint;

	    private Paint centerPaint;

	    private static int ringRadius = 80;
	    
	    private static int ringRadiusY = 80;

	    private static int innerRadius = 32;

	    private boolean trackingCenter;

	    private boolean highlightCenter;
	    
	    /**
	     * These stops feed both the gradient and interpColor. Starting and ending with red makes
	     * the ring seamless and gives the same color at unit 0 and unit 1; seven stops make six
	     * equal segments.
	     */
	    private final int[] rainbowColors = {
	            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
	            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	    };

	    public ColorView(final Context context, final AttributeSet attrs) {
	            super(context, attrs);

	            // The gradient is centered at the origin because onDraw translates the canvas to
	            // the ring center. The sweep starts on the positive x axis and runs clockwise on
	            // screen, matching the angles onTouchEvent gets from atan2.
	            final SweepGradient gradient =
	                    new SweepGradient(0, 0, rainbowColors, null);

	            ringRadiusY = ringRadius = context.getResources().getDimensionPixelSize(R.dimen.COLOR_VIEW_RING);
	            innerRadius =  context.getResources().getDimensionPixelSize(R.dimen.COLOR_VIEW_PRIV);
	            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            ringPaint.setShader(gradient);
	            ringPaint.setStyle(Paint.Style.STROKE);
	            ringPaint.setStrokeWidth(context.getResources().getDimensionPixelSize(R.dimen.COLOR_VIEW_RING_WIDTH));

	            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    }

	    /**
	     * Blends one color channel linearly: t=0 gives c1 and t=1 gives c2. For example, c1=255,
	     * c2=0, t=0.5 gives Math.round(-127.5) = -127, so the result is 128.
	     */
	    private static int interpolate(final int c1, final int c2, final float t) {
	            return c1 + Math.round(t * (c2 - c1));
	    }

	    public final int getColor() {
	            return centerPaint.getColor();
	    }

	    public final void setColor(final int color) {
	            centerPaint.setColor(color);
	    }

	    @Override
	    protected void onDraw(final Canvas canvas) {
	            // Shrinks the oval by half the stroke so the stroke's outer edge meets the view
	            // bounds. A ring radius of 80 with stroke width 32 draws at 64 and covers 48 to
	            // 80.
	            final float radius = ringRadius - ringPaint.getStrokeWidth() * .5f;
	            canvas.translate(ringRadius, ringRadius);
	            canvas.drawOval(new RectF(-radius, -radius, radius, radius), ringPaint);
	            canvas.drawCircle(0, 0, innerRadius, centerPaint);
	            if (trackingCenter) {
	                    // setAlpha below alters the paint's color, so the color is saved here and
	                    // restored, together with the FILL style, to keep the center fill
	                    // unchanged for the next draw.
	                    final int color = centerPaint.getColor();
	                    centerPaint.setStyle(Paint.Style.STROKE);
	                    if (highlightCenter) {
	                            centerPaint.setAlpha(0xFF);
	                    } else {
	                            centerPaint.setAlpha(0x80);
	                    }
	                    canvas.drawCircle(0, 0, innerRadius + centerPaint.getStrokeWidth(),
	                                    centerPaint);
	                    centerPaint.setStyle(Paint.Style.FILL);
	                    centerPaint.setColor(color);
	            }
	    }
	    
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	            // Ignores the measure specs and always requests a box twice the radii in each
	            // direction.
	            setMeasuredDimension(ringRadius * 2, ringRadiusY * 2);
	    }

	    @Override
	    public boolean onTouchEvent(final MotionEvent event) {
	            final float x = event.getX() - ringRadius;
	            final float y = event.getY() - ringRadiusY;
	            // Any point within innerRadius counts as the center. Everything else, including
	            // points beyond the ring, is handled as a ring touch.
	            final boolean inCenter = Math.sqrt(x * x + y * y) <= innerRadius;
	            switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                            trackingCenter = inCenter;
	                            if (inCenter) {
	                                    highlightCenter = true;
	                                    invalidate();
	                                    break;
	                            }
	                            // a touch on the ring picks a color right away
	                    case MotionEvent.ACTION_MOVE:
	                            // A drag that began in the center only toggles the highlight as
	                            // the finger crosses the center's edge, redrawing just when it
	                            // changes; it never alters the color.
	                            if (trackingCenter) {
	                                    if (highlightCenter != inCenter) {
	                                            highlightCenter = inCenter;
	                                            invalidate();
	                                    }
	                            } else {
	                                    // Screen y grows downward, so a touch straight below the
	                                    // center gives PI/2, which is unit 0.25.
	                                    float angle = (float) Math.atan2(y, x);
	                                    // need to turn angle [-PI ... PI] into unit [0....1]
	                                    float unit = angle / 6.283185F;
	                                    // Touches above the center give negative angles; adding 1
	                                    // maps, for example, -0.25 to 0.75.
	                                    if (unit < 0) {
	                                            unit += 1;
	                                    }
	                                    centerPaint.setColor(interpColor(rainbowColors, unit));
	                                    invalidate();
	                            }
	                            break;
	                    case MotionEvent.ACTION_UP:
	                            // Ending a center drag removes the outline; ending a ring drag
	                            // keeps the last picked color.
	                            if (trackingCenter) {
	                                    trackingCenter = false;
	                                    invalidate();
	                            }
	                            break;
	                    default:
	                            break;
	                    
	            }
	            // Every event is consumed so the view keeps receiving the move and up events of
	            // the same gesture.
	            return true;
	    }

	    /**
	     * Maps a value within a gradient of colors to a solid color.
	     *
	     * @param colors The gradient of colors.
	     * @param unit The position within the gradient.
	     *
	     * @return The color associated with the position specified by <code>unit</code>.
	     */
	    private static int interpColor(final int colors[], float unit) {
	            // Clamping both ends keeps i + 1 below inside the array.
	            if (unit <= 0) {
	                    return colors[0];
	            }
	            if (unit >= 1) {
	                    return colors[colors.length - 1];
	            }
	            // Scales unit into a segment index plus a fraction. With seven colors, unit 0.25
	            // gives p=1.5, which blends colors[1] and colors[2] halfway to ARGB 255,128,0,255.
	            final float p = unit * (colors.length - 1);
	            final int i = (int) p;
	            final float t = p - i;
	            final int c0 = colors[i];
	            final int c1 = colors[i + 1];
	            return Color.argb(interpolate(Color.alpha(c0), Color.alpha(c1), t),
	                            interpolate(Color.red(c0), Color.red(c1), t),
	                            interpolate(Color.green(c0), Color.green(c1), t),
	                            interpolate(Color.blue(c0), Color.blue(c1), t));
	    }
}

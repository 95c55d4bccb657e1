/*
 * Draws one red sample stroke at the chosen handwriting width, used as a preview in the line width
 * dialog.
 */
package com.ixvarex.vivokb.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixvarex.vivokb.R;

public class LineWidthView extends View
{
	private Paint paint = new Paint();
	/**
	 * Reused and reset on each draw so the line follows the view's current width.
	 */
	private Path path;
	
	public LineWidthView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.RED);
		path = new Path();
	}
	
	/**
	 * Width is one width unit, read from a dimension resource, times the level: a 3 px unit at
	 * level 2 gives a 6 px stroke, and level 0 gives a hairline. It does not redraw; callers
	 * invalidate.
	 */
	public final void setLineWidthLevel(int level)
	{
		int w = getContext().getResources()
			.getDimensionPixelSize(R.dimen.handwrite_width_zoon);
		paint.setStrokeWidth(w*level);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		path.reset();
		path.moveTo(20, 25);
		path.lineTo(getWidth()-20, 25);
		canvas.drawPath(path, paint);
	}
}

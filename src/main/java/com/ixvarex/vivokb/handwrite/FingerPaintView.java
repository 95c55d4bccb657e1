/*
 * Handwriting surface sized to the keyboard area; the constructor creates only the bitmap. setup
 * must run before any stroke, onDraw, setStrokeZoom or setStrokeColor call, because it creates the
 * canvas, path and paints. Each press and move goes to ImeEngine.processHandwriting with flag 0,
 * and each lift with flag 1. After a lift, message 0 is sent to TimeoutHandler without delay to
 * notify the reset listener. Strokes stay on the bitmap until a caller invokes clearDrawing.
 */
package com.ixvarex.vivokb.handwrite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.callbacks.ResetListener;
import com.ixvarex.vivokb.engine.ImeEngine;

public class FingerPaintView extends View 
{
    private Bitmap bitmap;
    private Canvas canvas;
    private Path strokePath;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private float lastX, lastY;

    ResetListener listener;
    
    private static long holdDelay = 800;    
    private long delay = holdDelay;
    
	public FingerPaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        final Resources res = context.getResources();
        
        int bitmapWidth = 0;
        int bitmapHeight = 0;

        final DisplayMetrics dm = res.getDisplayMetrics();
        
        final int keyboardRowHeight = AppSettings.getKeyboardRowHeight(res);
        // The row height setting is a percentage of screen height: 1920 pixels at 40 gives 768,
        // and the separator line height is then subtracted.
        final int height = dm.heightPixels * keyboardRowHeight / 100;        
        
        final int orientation = context.getResources().getConfiguration().orientation;
        
    	// Both orientations compute the same size; any other orientation value leaves width and
    	// height at 0.
    	switch (orientation) 
    	{
    	case Configuration.ORIENTATION_PORTRAIT:
    		bitmapHeight = height - res.getDimensionPixelSize(R.dimen.seperation_line_height);
    		bitmapWidth = dm.widthPixels - res.getDimensionPixelOffset(R.dimen.one_pixel) * 3;
    		break;
    	case Configuration.ORIENTATION_LANDSCAPE:
    		bitmapHeight = height - res.getDimensionPixelSize(R.dimen.seperation_line_height);
    		bitmapWidth = dm.widthPixels - res.getDimensionPixelOffset(R.dimen.one_pixel) * 3;
    		break;
    	}	

        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    }
    
    public final void setStrokeZoom(int val)
    {
    	// The stroke width is the zoom dimension times val; for example, 3 pixels times 4 gives
    	// 12.
    	strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.handwrite_width_zoon) * val);
    }
    
    public final void setStrokeColor(int val)
    {
    	strokePaint.setColor(val);
    }
    
    Handler handler = new TimeoutHandler(this);

    public final void clearDrawing()
    {
    	bitmap.eraseColor(Color.TRANSPARENT);
    	invalidate();
    }
    
    public final void setup(ResetListener l)
    {
    	listener = l;
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        this.canvas = new Canvas(this.bitmap);
        this.strokePath = new Path();
        this.strokePaint = new Paint();
        
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        this.canvas.drawPath(strokePath, strokePaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent's measure specs produced, so the view is exactly the
        // bitmap's size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                strokePath.reset();
                strokePath.moveTo(x, y);

                this.lastX = x;
                this.lastY = y;
				ImeEngine.processHandwriting((int)x, (int)y, 0);
				invalidate();
    			break;
            }
            case MotionEvent.ACTION_MOVE:
            {
            	float deltaX = Math.abs(x - this.lastX);
            	float deltaY = Math.abs(y - this.lastY);
            	
                // Smaller moves are still reported to the engine but do not extend the path, and
                // lastX/lastY keep the last accepted point.
                if ((deltaX >= 4.0F) || (deltaY >= 4.0F))
                {
                    this.strokePath.quadTo(this.lastX, this.lastY, ((this.lastX + x) / 2.0F), ((this.lastY + y) / 2.0F));
                    lastX = x;
                    lastY = y;
                }
                
				ImeEngine.processHandwriting((int)x, (int)y, 0);
				invalidate();
    			break;
            }
            case MotionEvent.ACTION_UP:
            {
            	// Closes at the last accepted point, then commits the path into the bitmap and
            	// resets it so onDraw stops redrawing it.
            	strokePath.lineTo(lastX, lastY);
            	canvas.drawPath(strokePath, strokePaint);
                strokePath.reset();
                
        		ImeEngine.processHandwriting((int)x, (int)y, 1);
                // The message is queued without delay, so the reset listener runs after this event
                // returns rather than within it.
                handler.sendEmptyMessage(0);
                invalidate();
                break;
            }
        }
        return true;
    }
}

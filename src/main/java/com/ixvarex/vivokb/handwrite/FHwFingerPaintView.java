/*
 * Captures finger strokes into a display-sized off-screen bitmap and sends every touch point to
 * ImeEngine.processHandwriting. A press schedules message 0 on an FHwTimeoutHandler after delay
 * milliseconds, and each move cancels it. A lift either clears the drawing at once when nothing
 * moved, or schedules the clear again. lastX set to -1 marks a cleared drawing, and move and lift
 * events are ignored until the next press. moved is reset only by clearDrawing, so after one
 * moving stroke, later taps before the timeout are reported as stroke ends.
 */
package com.ixvarex.vivokb.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixvarex.vivokb.callbacks.ExtraMarker;
import com.ixvarex.vivokb.callbacks.ResetListener;
import com.ixvarex.vivokb.engine.ImeEngine;

public class FHwFingerPaintView extends View {

	private ExtraMarker callback;
	
    private Bitmap bitmap;
    private Canvas canvas;
    private Path strokePath;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private float lastX, lastY;
    
    private boolean moved = false;
    
    ResetListener listener;
    
    /**
     * At 800 milliseconds, the drawing clears 0.8 s after a moving stroke ends.
     */
    private static long longPressDelay = 800;
    
    public FHwFingerPaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        // The bitmap covers the whole default display, so strokes anywhere in the view fit inside
        // it.
        bitmap = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }
    
    private long delay = longPressDelay;
    
    Handler handler = new FHwTimeoutHandler(this);

    final void clearDrawing()
    {
    	// Resets lastX to -1, the sentinel onTouchEvent checks, and clears moved so the next press
    	// without movement counts as a tap again.
    	bitmap.eraseColor(Color.TRANSPARENT);
    	lastX = -1;
    	lastY = -1;
    	moved = false;
    }
          
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The in-progress path is drawn into the bitmap on each frame before the bitmap is shown.
        this.canvas.drawPath(strokePath, strokePaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        
        // After a cleared drawing only a new press starts a stroke
        if (event.getAction() == MotionEvent.ACTION_DOWN || this.lastX != -1.0F)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    strokePath.reset();
                    strokePath.moveTo(x, y);

                    this.lastX = x;
                    this.lastY = y;
    				ImeEngine.processHandwriting((int)x, (int)y, 0);
    				  				
                    handler.removeMessages(0);
                    handler.sendMessageDelayed(handler.obtainMessage(0), delay);
                    
                    invalidate();
        			break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                	float deltaX = Math.abs(x - this.lastX);
                	float deltaY = Math.abs(y - this.lastY);

                    // Moves under 4 pixels on both axes leave lastX/lastY unchanged, so small
                    // jitter builds up until it reaches 4. For last (10,10) and new (20,10), the
                    // curve ends at the midpoint (15,10) with (10,10) as its control point.
                    if ((deltaX >= 4.0F) || (deltaY >= 4.0F))
                    {
                        this.strokePath.quadTo(this.lastX, this.lastY, ((this.lastX + x) / 2.0F), ((this.lastY + y) / 2.0F));
                        lastX = x;
                        lastY = y;
                        moved = true;
                    }
                    
    				ImeEngine.processHandwriting((int)x, (int)y, 0);
    				// Every move event cancels the pending clear, even one below the threshold.
    				handler.removeMessages(0);
    				
                    if (this.moved)
                    	invalidate();
        			break;
                }
                case MotionEvent.ACTION_UP:
                {
                	// The stroke ends at the last accepted point, not at the lift-off point.
                	strokePath.lineTo(lastX, lastY);
                	canvas.drawPath(strokePath, strokePaint);
                    strokePath.reset();
                    handler.removeMessages(0);

                    if (!moved)
                    {
                		// A press with no accepted movement is reported with flag 3 and wiped at
                		// once, without waiting for the timeout.
                		ImeEngine.processHandwriting((int)x, (int)y, 3);
                		
                        clearDrawing();    			
                    }
                    else
                    {
                		ImeEngine.processHandwriting((int)x, (int)y, 1);
                		
                        handler.sendMessageDelayed(handler.obtainMessage(0), delay);
                        invalidate();
                    }
                    
                    break;
                }
            }
        }
        
        return true;
    }
}

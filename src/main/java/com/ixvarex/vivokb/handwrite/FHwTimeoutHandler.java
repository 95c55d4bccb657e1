/*
 * Handles message 0 from FHwFingerPaintView by notifying the view's reset listener, clearing its
 * drawing and requesting a redraw through postInvalidate.
 */
package com.ixvarex.vivokb.handwrite;

import android.os.Handler;
import android.os.Message;

final class FHwTimeoutHandler extends Handler
{
	final FHwFingerPaintView view;
		
	FHwTimeoutHandler(FHwFingerPaintView holder)
	{
		view = holder;
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case 0:
			//Clear box
			view.listener.onReset();
			view.clearDrawing();
			view.postInvalidate();
			break;			
		}
	}
}

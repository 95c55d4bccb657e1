/*
 * Handles message 0 from FingerPaintView by notifying its reset listener and requesting a redraw,
 * leaving the bitmap as drawn.
 */
package com.ixvarex.vivokb.handwrite;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler
{
	final FingerPaintView view;
		
	TimeoutHandler(FingerPaintView holder)
	{
		view = holder;
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case 0:
			view.listener.onReset();
			view.postInvalidate();
			break;			
		}
	}
}

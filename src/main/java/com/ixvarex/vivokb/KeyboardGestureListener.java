package com.ixvarex.vivokb;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * This class detects whether there is a swipe event in the corresponding
 * keyboard. A swipe down or a swipe up triggers the matching action of the
 * keyboard.
 */
final class KeyboardGestureListener extends GestureDetector.SimpleOnGestureListener
{
	/**
	 * Reference to the associated keyboard.
	 */
    final KeyboardView keyboardView;
	
    KeyboardGestureListener(KeyboardView keyboardView)
    {
    	super();
    	
		this.keyboardView = keyboardView;
	}

	/**
     * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     * 
     * All the parameter names are copied directly from the parent class.
     */
    @Override public final boolean onFling(MotionEvent e1, MotionEvent e2,
        float velocityX, float velocityY)
    {
        boolean handled = false;
        // With swipes disabled every fling is reported unhandled.
        if (keyboardView.swipeEnabled) {
            // Direction bits: 0x1 left, 0x10 right, 0x100 up, 0x1000 down.
            int direction;
            // Each axis needs both a distance above swipeMinDistance and a speed above 100 on that
            // same axis. A diagonal fling can therefore set an X bit and a Y bit together.
            if (e1.getX() - e2.getX() > keyboardView.swipeMinDistance
                && Math.abs(velocityX) > 100.0f)
                direction = 0x1;
            else
                direction = 0;
            if (e2.getX() - e1.getX() > keyboardView.swipeMinDistance
                && Math.abs(velocityX) > 100.0f)
                direction |= 0x10;
            if (e1.getY() - e2.getY() > keyboardView.swipeMinDistance
                && Math.abs(velocityY) > 100.0f)
                direction |= 0x100;
            if (e2.getY() - e1.getY() > keyboardView.swipeMinDistance
                && Math.abs(velocityY) > 100.0f)
                direction |= 0x1000;

            // Only vertical bits trigger an action, and down is tested first. Horizontal bits
            // trigger nothing but still mark the fling as handled.
            if ((direction & 0x1000) != 0)
                keyboardView.swipeDown();
            else if ((direction & 0x100) != 0)
                keyboardView.swipeUp();

            if (direction != 0)
                handled = true;
        }
        return handled;
    }

}

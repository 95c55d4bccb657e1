package com.ixvarex.vivokb;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * This class is used to manage the visibility of a popup used to show the
 * composing view.
 */
public final class ComposingPopup extends Handler implements Runnable
{
	/**
	 * The popup window.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * This array is used to hold the location retrieved from
	 * {@link android.view.View#getLocationInWindow(int[])}.
	 */
	private int[] location = new int[2];
	
	/**
	 * The view above which the popup should be displayed.
	 */
	private View anchorView;
	
	/**
	 * The constructor.
	 * 
	 * @param popupWindow
	 *            The popup window to be managed by this object.
	 */
    public ComposingPopup(PopupWindow popupWindow)
    {	
    	this.popupWindow = popupWindow;
    }
    
    /**
     * Dismiss the popup if it's being shown, and remove the delayed
     * "show/update Popup" command if there is any pending.
     */
    public final void dismissPopup()
    {
		// The null check lets this be called safely when the constructor was given no popup
		// window.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
    	
    	// Removing the pending run after dismissing stops a queued show from reopening the popup
    	// just closed.
    	removeCallbacks(this);
    }
    
    /**
     * Show the popup above the anchor view, sized to the measured size of the
     * composing view. Please note that the real display of the popup will be
     * delayed.
     * 
     * @param view
     *            The view whose measured size is used for the popup.
     * @param anchorView
     *            The view above which the popup should be displayed.
     */
    public final void show(ComposingView view, View anchorView)
    {
    	this.anchorView = anchorView;
    	view.invalidate();
        // The measured width and height read on the next two lines come from this call.
        view.onMeasure(ViewGroup.LayoutParams.WRAP_CONTENT,
        	ViewGroup.LayoutParams.WRAP_CONTENT);
    	popupWindow.setWidth(view.getMeasuredWidth());
    	popupWindow.setHeight(view.getMeasuredHeight());
    	
		// Placement is deferred to the handler's queue, so the anchor location is read when run
		// executes; each call posts another run.
		post(this);
    }

    /**
     * The implementation of <code>Runnable.run</code>. In this method, it will
     * try to show or update the popup window.
     */
	@Override
	public final void run()
    {
    	// The top edge is moved up by the popup height so the popup sits directly above the
    	// anchor. For example, an anchor at y=400 and a height of 60 put the popup at y=340.
    	anchorView.getLocationInWindow(location);
    	if (!popupWindow.isShowing())
    		popupWindow.showAtLocation(
    			anchorView,
    			Gravity.LEFT | Gravity.TOP,
    			location[0],
    			location[1] - popupWindow.getHeight());
    	else
        	popupWindow.update(
        		location[0],
        		location[1] - popupWindow.getHeight(),
           		popupWindow.getWidth(),
           		popupWindow.getHeight());
    }
}

package com.ixvarex.vivokb;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * This class is used to manage the visibility of a popup used to show the
 * candidate container.
 */
public final class CandidatePopup extends Handler implements Runnable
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
	 * The view at whose location the popup should be displayed.
	 */
	private View anchorView;
	
	/**
	 * The constructor.
	 * 
	 * @param popupWindow
	 *            The popup window to be managed by this object.
	 */
    public CandidatePopup(PopupWindow popupWindow)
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
     * Show the popup at the location of the anchor view, sized to the anchor
     * view's width and the candidate container height. Please note that the
     * real display of the popup will be delayed.
     * 
     * @param container
     *            The container to be invalidated before the popup is shown.
     * @param anchorView
     *            The view at whose location the popup should be displayed.
     */
    public final void show(CandidateContainer container, View anchorView)
    {
    	this.anchorView = anchorView;
    	// The size is set before posting so run shows or updates the popup with these dimensions.
    	container.invalidate();
    	popupWindow.setWidth(anchorView.getWidth());
    	popupWindow.setHeight(container.getContext().getResources()
    		.getDimensionPixelSize(R.dimen.candidate_container_height));
    	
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
    	// The location is relative to the anchor's window, and left-top gravity makes these the
    	// popup's left and top edges.
    	anchorView.getLocationInWindow(location);
    	// A showing popup is moved and resized in place rather than shown again.
    	if (!popupWindow.isShowing())
    		popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP,
    			location[0], location[1]);
    	else
        	popupWindow.update(location[0], location[1], popupWindow.getWidth(),
        		popupWindow.getHeight());
    }
}

/*
 * Wraps the keyboard view together with a handwriting padding area, an input-switching container
 * and a handwriting canvas. bindViews finds all of them by id and must run before any other
 * method. updateKeyboard applies a layout and an input mode to the keyboard view. The remaining
 * methods pass calls through to the keyboard view or return the child views.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvarex.vivokb.handwrite.FingerPaintView;
import com.ixvarex.vivokb.widget.CoincidingContainer;

/**
 * Keyboard view container, contains keyboard view, handwrite view and other
 * keyboard components.
 *
 */

public class KeyboardContainer extends LinearLayout implements
		View.OnClickListener {

	private MyKeyboardView keyboardView;

	private LinearLayout handwriteContainer;

	private SwitchingIMContainer switchingContainer;

	private FingerPaintView handwriteView;

	private CoincidingContainer coincidingContainer;

	public KeyboardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The handwriting area starts hidden until updateKeyboard shows it.
	 */
	public final void bindViews() {
		keyboardView = (MyKeyboardView) findViewById(R.id.keyboard);
		handwriteContainer = (LinearLayout) findViewById(R.id.handwritePadding);
		switchingContainer = (SwitchingIMContainer) findViewById(R.id.switchingContainer);
		handwriteView = (FingerPaintView) findViewById(R.id.hwFingerPaint);
		coincidingContainer = (CoincidingContainer) findViewById(R.id.coinciding_container);
		handwriteContainer.setVisibility(GONE);
	}

	public final void updateKeyboard(KeyboardLayout keyboard, InputMode mode) {
		// Shown only for candidate modes whose box frame type setting contains "box".
		if (mode.isCandidateMode() && AppSettings.getBoxFrameType().contains("box")) {
			handwriteContainer.setVisibility(VISIBLE);
		} else {
			handwriteContainer.setVisibility(GONE);
		}
		// update basic keyboard states
		keyboardView.setKeyboard(keyboard, mode.getLayoutRes());
		// Preview flags follow isAutoCapable and isCapsLocked. Down-position use follows the smile
		// key, and swipe is on only for full keyboards.
		keyboardView.setPreviewFlags(keyboard.isAutoCapable(),
				keyboard.isCapsLocked());
		keyboardView.setUseDownPosition(keyboard.hasSmileKey());
		keyboardView.setSwipeEnabled(keyboard.isFullKeyboard());
		// set orientation
		keyboardView.setOrientation(getResources().getConfiguration().orientation);
		// Measured at exactly the screen width with an unspecified height, so the keyboard view
		// picks its own height for the new layout.
		keyboardView.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	public final void setKeyEventListener(KeyActionListener listener) {
		keyboardView.setOnKeyboardActionListener(listener);
	}

	/**
	 * Returns whatever the keyboard view reports from setShifted.
	 */
	public final boolean applyShiftState(boolean shift) {
		return keyboardView.setShifted(shift);
	}

	/**
	 * Sends the long-press text of the touched key, as the keyboard view decides.
	 */
	public final void handleLongPress() {
		keyboardView.handleLongPress();
	}

	public final void releaseKeys() {
		keyboardView.dismissAll();
	}

	public final boolean isShifted() {
		return keyboardView.isShifted();
	}

	public final SwitchingIMContainer getSwitchingContainer() {
		return switchingContainer;
	}

	public final FingerPaintView getHandwriteView() {
		return handwriteView;
	}

	public final CoincidingContainer getCoincidingContainer() {
		return coincidingContainer;
	}

	@Override
	public void onClick(View v) {
	}

}

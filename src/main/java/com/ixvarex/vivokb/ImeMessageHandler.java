package com.ixvarex.vivokb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

/**
 * This class helps to handle messages for the IME and thus detached some
 * message handling code from the main body.
 */
final class ImeMessageHandler extends Handler
{
	/**
	 * Reference to the containing IME.
	 */
	final XFMIme ime;
	
	/**
	 * The constructor.
	 * 
	 * @param ime
	 *            The containing IME.
	 */
	ImeMessageHandler(XFMIme ime)
	{
		super();
		this.ime = ime;
	}
	
	/**
	 * msg.what selects the action. Code 201 and unknown codes are ignored.
	 */
	@Override public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 199: // long press
				ime.keyboardContainer.handleLongPress();
				// Invalidating after the long press makes the container redraw the changed state.
				ime.keyboardContainer.invalidate();
				break;
			case 200: // update composing view
				ime.updateComposingView();
				break;
			case 202: // dismiss composing
				ime.composingPresenter.clear();
				ime.composingPopup.dismissPopup();
				break;
			case 203: // commit composing
				ime.commitComposing();
				break;
			case 204: // key feedback: sound and vibration
				if (AppSettings.isSoundEnabled())
					KeySoundPlayer.getInstance(ime).playKeySound();
				if (AppSettings.isVibrateEnabled())
				{
					// The vibrator service is looked up on first use and then cached on the IME.
					if (ime.vibrator == null)
						ime.vibrator = (Vibrator)ime.getSystemService(
							Context.VIBRATOR_SERVICE);
					ime.vibrator.vibrate(ime.vibrateDuration);
				}
				break;
			case 205: // update
				ime.onUpdate();
				break;
			default:
				break;
		}
	}
}

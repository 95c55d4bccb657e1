/*
 * Plays the standard keypress sound effect from a lazily created singleton. The silent flag is
 * cached and refreshed only by refreshRingerMode.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.media.AudioManager;

public final class KeySoundPlayer
{
	private AudioManager audioManager;
	private Context context;
	private boolean silentMode;
	private static KeySoundPlayer instance = null;
	private final float volume = 1.0f;
	
	private KeySoundPlayer(Context context)
	{
		this.context = context;
		
		refreshRingerMode();
	}
	
    /**
     * The first call with a non-null context creates the player, and later contexts are ignored. A
     * null context before that returns null.
     */
    public static KeySoundPlayer getInstance(Context context) {
    	if (instance == null && context != null)
    		instance = new KeySoundPlayer(context);
    	return instance;
    }
    
    public final void refreshRingerMode()
    {
    	if (audioManager == null)
    		audioManager = (AudioManager)context.getSystemService(
    			Context.AUDIO_SERVICE);
		// Vibrate mode counts as silent just like silent mode.
		silentMode = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
    
    public final void playKeySound()
    {
    	if (audioManager == null)
    		refreshRingerMode();
    	
		if (!silentMode)
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
    }
}

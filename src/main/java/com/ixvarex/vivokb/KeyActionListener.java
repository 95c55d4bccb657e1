package com.ixvarex.vivokb;

/**
 * This interface provides a set of call backs for the implementation class to
 * notify the IME about some specific actions.
 */
public interface KeyActionListener
{
	/**
	 * Called when the candidates were cleared.
	 */
	void onCandidatesCleared();
	
	/**
	 * Called when a key has been pressed.
	 * 
	 * @param keyCode
	 *            The key code associated with the key.
	 */
	void onKeyPressed(int keyCode);

	/**
	 * Called when a function key has been pressed.
	 * 
	 * @param functionKey
	 *            The key code of the function key.
	 */
	void onFunctionKey(int functionKey);

	/**
	 * Called when some text has been committed.
	 * 
	 * @param text
	 *            The text.
	 */
	void onTextCommitted(CharSequence text);

	/**
	 * Called when the mode has been changed.
	 * 
	 * @param nextMode
	 *            The next mode.
	 */
	void onModeChanged(int nextMode);

	/**
	 * Called when a swipe has happened.
	 * 
	 * @param direction
	 *            The swipe's direction.
	 */
	void onSwipe(int direction);
}

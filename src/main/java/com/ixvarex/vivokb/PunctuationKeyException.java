package com.ixvarex.vivokb;

/**
 * This exception is thrown when a hardware key stroke maps to a punctuation
 * character. The message carries that character.
 * 
 */
@SuppressWarnings("serial")
public final class PunctuationKeyException extends Exception {
	/**
	 * The constructor.
	 */
	public PunctuationKeyException() {
		super();
	}

	/**
	 * The constructor.
	 * 
	 * @param s
	 *            The throwable's message.
	 */
	public PunctuationKeyException(String s) {
		// The message is the punctuation text to output. MappedKeyboard.handleKey always sets it.
		super(s);
	}
}

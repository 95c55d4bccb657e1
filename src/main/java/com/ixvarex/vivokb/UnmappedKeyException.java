package com.ixvarex.vivokb;

/**
 * This exception is thrown when a hardware key code is not mapped to a
 * specific key. Thus we have no way to process the key stroke.
 * 
 */
@SuppressWarnings("serial")
public final class UnmappedKeyException extends Exception {
	/**
	 * The constructor.
	 */
	public UnmappedKeyException() {
		// handleKey in MappedKeyboard throws this with a message naming the key code.
		super();
	}

	/**
	 * The constructor.
	 * 
	 * @param message
	 *            The throwable's message.
	 */
	public UnmappedKeyException(String message) {
		super(message);
	}
}

package com.ixvarex.vivokb;

/**
 * This enum is used to represent the input states of the IME.
 */
public enum InputState
{
	/**
	 * Declaration order fixes the ordinals: NO_INPUT is 0 and ASSOCIATE is 2.
	 */
	NO_INPUT,
	INPUT,
	ASSOCIATE
}

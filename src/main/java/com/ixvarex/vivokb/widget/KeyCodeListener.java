/*
 * Receives the key code of a syllable row tapped in CoincidingContainer.
 */
package com.ixvarex.vivokb.widget;

public interface KeyCodeListener {
	public void onKeyCode(int code);	
}

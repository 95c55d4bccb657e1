/*
 * Callback interface that receives either an int value or a text value.
 */
package com.ixvarex.vivokb.callbacks;

public interface ValueListener {
	public void onIntReceived(int value);
	public void onTextReceived(String text);
}

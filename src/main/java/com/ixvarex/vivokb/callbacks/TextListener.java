/*
 * Callback interface that receives changed text as a String.
 */
package com.ixvarex.vivokb.callbacks;

public interface TextListener {
	public void onTextChanged(String text);
}

/*
 * Row tap callback: commit the row's text directly, or send its index code.
 */
package com.ixvarex.vivokb.widget;

public interface SymbolListener {
	public void commitText(String value);
	public void sendKeyCode(String value, int keyCode);
}

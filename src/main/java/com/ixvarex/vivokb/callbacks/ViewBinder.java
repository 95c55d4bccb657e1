/*
 * Callback interface that binds a CodeLabelPair to a view, with a separate release call.
 */
package com.ixvarex.vivokb.callbacks;

import com.ixvarex.vivokb.CodeLabelPair;

public interface ViewBinder {
	public void bindView(CodeLabelPair codeLabelPair);
	public void release();
}

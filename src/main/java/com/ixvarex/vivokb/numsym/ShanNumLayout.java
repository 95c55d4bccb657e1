/*
 * Reuses NumLayout's grid, sticky keys and hardware mapping, and changes only the XML layout it
 * loads.
 */
package com.ixvarex.vivokb.numsym;

import android.content.Context;

import com.ixvarex.vivokb.R;

/**
 * NumLayout with the Myanmar Shan digits and the Myanmar marks in place of the comma and period.
 */
public final class ShanNumLayout extends NumLayout {

	public ShanNumLayout(Context context) {
		super(context, R.xml.shan_num);
	}
}

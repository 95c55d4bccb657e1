/*
 * Preference holding one integer chosen with a seek bar in a dialog. The value is taken only when
 * a drag ends, is passed to the change listener when the dialog is confirmed, and is restored to
 * its opening value when cancelled.
 */
package com.ixvarex.vivokb.config;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.ixvarex.vivokb.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Protected so subclasses can read the value when building their own preview.
	 */
	protected int value;
	/**
	 * Value when the dialog opened, restored on cancel.
	 */
	private int shownValue;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final int getValue()
	{
		return value;
	}

	public final void setValue(int val)
	{
		value = val;
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		seekBar = (SeekBar)view.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(value);
		shownValue = value;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult)
		{
			// Requires a change listener to have been set; the value is not stored here beyond
			// this field.
			getOnPreferenceChangeListener().onPreferenceChange(this, value);
		}
		else
		{
			// A cancelled dialog drops the dragged value.
			value = shownValue;
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromTouch)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
		value = bar.getProgress();
	}
}

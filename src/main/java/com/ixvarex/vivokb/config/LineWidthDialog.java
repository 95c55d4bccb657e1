package com.ixvarex.vivokb.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.ixvarex.vivokb.R;

/**
 * Seek bar preference that previews the chosen line width while the bar is dragged. The level is
 * progress divided by 10 in integer division, so progress 0 to 9 gives level 0 and 25 gives level
 * 2.
 */
public class LineWidthDialog extends SeekBarPreference
{
	private LineWidthView widthView;
	
	public LineWidthDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		widthView = (LineWidthView) view.findViewById(R.id.handwrite_width_view);
		widthView.setLineWidthLevel(value/10);
		widthView.invalidate();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{
		super.onProgressChanged(seekBar, progress, fromTouch);
		// Null until the dialog view is bound.
		if (widthView != null)
		{
			widthView.setLineWidthLevel(progress/10);
			widthView.invalidate();
		}
	}
}

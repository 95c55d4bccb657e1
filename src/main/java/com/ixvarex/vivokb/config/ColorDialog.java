/*
 * A dialog preference that hosts a ColorView. The stored selectedColor seeds the view when the
 * dialog is bound, and on confirmation the view's color becomes the new selection and is handed to
 * the registered change listener.
 */
package com.ixvarex.vivokb.config;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.ixvarex.vivokb.R;

public class ColorDialog extends DialogPreference {
		private int selectedColor;
	    private ColorView colorView;

	    public ColorDialog(Context context, AttributeSet attrs) {
	            super(context, attrs);
	    }

	    public final int getSelectedColor() {
	            return selectedColor;
	    }

	    public final void setSelectedColor(final int selectedColor) {
	            this.selectedColor = selectedColor;
	    }

	    @Override
	    protected void onBindDialogView(final View view) {
	            super.onBindDialogView(view);
	            colorView = (ColorView) view.findViewById(R.id.colorPickerView);
	            colorView.setColor(selectedColor);
	    }

	    @Override
	    protected void onDialogClosed(final boolean ok) {
	            // Cancelling leaves selectedColor unchanged. A change listener must be registered,
	            // its return value is ignored, and nothing here persists the color.
	            if (ok) {
	                    selectedColor = colorView.getColor();
	                    getOnPreferenceChangeListener().onPreferenceChange(this, selectedColor);
	            }
	    }
}

/*
 * A panel of keyboard-layout buttons. Each tap reports a short layout name to a TextListener, and
 * a touch outside the panel reports an empty string. initButtons must run before updateVisibility,
 * because it finds the buttons and sets the listener. Outside debug builds, initButtons hides the
 * handwriting buttons.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.callbacks.TextListener;
import com.ixvarex.vivokb.remote.BuildFlags;

public class SelectKbContainer extends RelativeLayout implements View.OnClickListener {
	private ImageButton mm26Button;
	private ImageButton mm9Button;
	private ImageButton en26Button;
	private ImageButton en9Button;
	private ImageButton mmhwButton;
	private ImageButton cnhwButton;
	private ImageButton enhwButton;
	private ImageButton py26Button;
	private ImageButton py9Button;

	private TextListener listener;
	public SelectKbContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Shows or hides the Chinese layouts according to the settings. The handwriting button is
	 * hidden again afterwards outside debug builds, even when Chinese input is on.
	 */
	public final void updateVisibility() {
		boolean isChinaIme = AppSettings.isChinaImeEnabled();
		if (!isChinaIme) {
			py26Button.setVisibility(View.GONE);
			py9Button.setVisibility(View.GONE);
			cnhwButton.setVisibility(View.GONE);
		} else {
			py26Button.setVisibility(View.VISIBLE);
			py9Button.setVisibility(View.VISIBLE);
			cnhwButton.setVisibility(View.VISIBLE);
		}
		if (!BuildFlags.DEBUG) {
			cnhwButton.setVisibility(View.GONE);
		}
	}
	
	public final void initButtons(TextListener l) {
		listener = l;
		mm26Button = (ImageButton) findViewById(R.id.mm26_btn);
		mm26Button.setOnClickListener(this);
		mm9Button = (ImageButton) findViewById(R.id.mm9_btn);
		mm9Button.setOnClickListener(this);
		en26Button = (ImageButton) findViewById(R.id.en26_btn);
		en26Button.setOnClickListener(this);
		en9Button = (ImageButton) findViewById(R.id.en9_btn);
		en9Button.setOnClickListener(this);
		mmhwButton = (ImageButton) findViewById(R.id.mmhw_btn);
		mmhwButton.setOnClickListener(this);
		cnhwButton = (ImageButton) findViewById(R.id.cnhw_btn);
		cnhwButton.setOnClickListener(this);
		enhwButton = (ImageButton) findViewById(R.id.enhw_btn);
		enhwButton.setOnClickListener(this);
		py26Button = (ImageButton) findViewById(R.id.py26_btn);
		py26Button.setOnClickListener(this);
		py9Button = (ImageButton) findViewById(R.id.py9_btn);
		py9Button.setOnClickListener(this);
		if (!BuildFlags.DEBUG) {
			mmhwButton.setVisibility(View.GONE);
			cnhwButton.setVisibility(View.GONE);
			enhwButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives only when the hosting window asks to watch outside touches. The
		// empty string tells the listener nothing was chosen.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			listener.onTextChanged("");
			return true;
		}
		// Returning false for other events leaves them unconsumed by this panel.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The strings are layout identifiers for the listener. Compared by view identity, each
		// button maps to one fixed name.
		if (v == mm26Button) {
			listener.onTextChanged("mm26");
		} else if (v == mm9Button) {
			listener.onTextChanged("mm9");
		} else if (v == en26Button) {
			listener.onTextChanged("en26");
		} else if (v == en9Button) {
			listener.onTextChanged("en9");
		} else if (v == mmhwButton) {
			listener.onTextChanged("mmhw");
		} else if (v == cnhwButton) {
		} else if (v == py26Button) {
			listener.onTextChanged("py26");
		} else if (v == py9Button) {
			listener.onTextChanged("py9");
		}
	}
}

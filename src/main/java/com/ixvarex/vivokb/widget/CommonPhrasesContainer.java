/*
 * A phrase-picker panel with a back button, two category radio buttons and a CommonPhrasesView
 * list. init must be called once after inflation, and then a tapped phrase travels from the list's
 * onClick to this container's onTextReceived and on to the owner. Picking a category reloads the
 * list from AppSettings and records the name in category.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.ixvarex.vivokb.AppSettings;
import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.callbacks.SessionMarker;
import com.ixvarex.vivokb.callbacks.ValueListener;

public class CommonPhrasesContainer extends RelativeLayout implements View.OnClickListener, ValueListener {
	private Button backButton;
	private RadioButton dailyButton;
	private RadioButton holidayButton;

	private SessionMarker listener;

	private ValueListener owner;
	
	/**
	 * Holds the name of the list shown now, either "daily" or "holiday" as set by showPhrases.
	 */
	String category = "daily";
	
	CommonPhrasesView phrasesView;

	public CommonPhrasesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call once after inflation: finds the views, keeps the owner that gets a tapped phrase and
	 * shows the daily phrases.
	 */
	public final void init(ValueListener l) {
		owner = l;
		backButton = (Button) findViewById(R.id.phrases_back);
		backButton.setOnClickListener(this);
		dailyButton = (RadioButton) findViewById(R.id.phrases_daily);
		dailyButton.setOnClickListener(this);
		holidayButton = (RadioButton) findViewById(R.id.phrases_holiday);
		holidayButton.setOnClickListener(this);
		phrasesView = (CommonPhrasesView) findViewById(R.id.phrases_view);
		phrasesView.setValueListener(this);
		showPhrases(AppSettings.getDailyPhrases(), "daily");
	}

	final void showPhrases(String content, String newCategory) {
		category = newCategory;
		// Phrases in the settings string are separated by the three-character sequence "#`#".
		phrasesView.setPhrases(content, "#`#");
	}
	
	final Handler handler = new PhrasesHandler(this);

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// GONE hides the panel and takes it out of layout. The list keeps its current category
			// for the next time the panel is shown.
			setVisibility(View.GONE);
		} else if (v == dailyButton){
			showPhrases(AppSettings.getDailyPhrases(), "daily");
		} else if (v == holidayButton) {
			showPhrases(AppSettings.getHolidayPhrases(), "holiday");
		}
	}

	
	@Override
	public final void onTextReceived(String value) {
		// Needs init to have set the owner first.
		owner.onTextReceived(value);
	}
	
	@Override
	public final void onIntReceived(int value) {
	}
}

package com.ixvarex.vivokb.config;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixvarex.vivokb.R;

/**
 * Shows the help page from assets in a WebView, where a string resource names the page file so
 * each locale's resources can choose its own.
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Help");
		WebView wv = new WebView(this);
		wv.loadUrl("file:///android_asset/help_ld/" +
				getString(R.string.help_file_name));
		setContentView(wv);
	}
}

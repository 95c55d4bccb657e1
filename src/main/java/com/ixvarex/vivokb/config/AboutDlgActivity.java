/*
 * Shows an about dialog whose text is the about_content_ld string formatted with the app's version
 * name, and closes when its done button is clicked.
 */
package com.ixvarex.vivokb.config;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvarex.vivokb.R;

public class AboutDlgActivity extends Activity implements View.OnClickListener {
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.dialog_about);

	    Button btnDone = (Button)this.findViewById(R.id.button_about_done);
	    btnDone.setOnClickListener(this);
	    
	    String strVersion = getAppVersion();
	    TextView textView = (TextView)this.findViewById(R.id.about_text);	    
	    // The format string must take one string argument, which the version fills.
	    String text = String.format(getString(R.string.about_content_ld), strVersion);
	    textView.setText(text);		
	}
	
	  @Override
	  public void onClick(View v) {
	    	switch (v.getId()) {
	    		case R.id.button_about_done:
	    		{
	    			this.finish();
	    			break;
	    		}
	    		default:
	    			break;
	    	}
	    }
	      
	  /**
	   * Returns the installed package's versionName, or "1.1" when no PackageManager is available
	   * or the lookup throws, because the exception is ignored.
	   */
	  private String getAppVersion() {
		  String strVersion = "1.1";
	      try {
	    	PackageManager pm = this.getPackageManager();
	    	if (null != pm) {
	          PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
	          strVersion = pi.versionName;
	    	}
	      }
	      catch(Exception ex) {     	  
	      }
	      return strVersion;  
	  }
}

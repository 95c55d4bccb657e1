/*
 * Setup screen for the input method. It checks whether any input method from this package is
 * enabled and whether the default input method setting names this package, then walks the user
 * through both steps with three setup buttons and two status labels. When both steps are done,
 * either at creation or after the go-settings button, it swaps to a menu layout with buttons for
 * the font installer, the settings screen, a website and the about dialog. While the setup layout
 * is shown, a timer runs a refresh task every second; the timer is cancelled on moving to the menu
 * or when the activity is destroyed.
 */
package com.ixvarex.vivokb.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.SettingsActivity;
import com.ixvarex.vivokb.remote.FileUtils;

import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DesktopActivity extends Activity implements View.OnClickListener { 
	private Button enableButton = null;
	private Button asDefaultButton = null;
	private Button goSettingButton = null;
	private Button fontInstallerButton = null;
	private Button moreSettingButton = null;
	private Button websiteButton = null;
	private Button aboutButton = null;
	private TextView label1 = null;
	private TextView label2 = null;

	final int mode = 1;
	Handler refreshHandler = new DesktopActivityHandler(this);
	Timer timer = new Timer();
	/**
	 * The refresh task runs on the timer; goSettingButton or leaving the screen cancels the timer.
	 */
	TimerTask timerTask = new DesktopRefreshTask(this);


	/**
	 * Results of the last checkImeStatus call, read by onCreate and refreshState.
	 */
	private boolean imeEnabled = false;
	private boolean defaultImeSet = false;
	
	
	private void showDesktopSettings() {
		setContentView(R.layout.desktop_settings);
		fontInstallerButton = (Button) findViewById(R.id.ButtonFontInstaller);	
		moreSettingButton = (Button) findViewById(R.id.ButtonMoreSetting);
		websiteButton = (Button) findViewById(R.id.ButtonGoWebsite);
		aboutButton = (Button) findViewById(R.id.ButtonDesktopAbout);
		
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
		Date date = new Date(System.currentTimeMillis());
		String strCopyRights = getResources().getString(R.string.string_copy_rights);
		String strTime = String.format(strCopyRights, simpleDate.format(date));
		websiteButton.setText(strTime);
		
		fontInstallerButton.setOnClickListener(this);	
		moreSettingButton.setOnClickListener(this);
		websiteButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
	}
	
	private boolean resumed = false;
	/**
	 * Zero means the color has not been captured yet. The label's normal color is read once, then
	 * reused to reveal labels after they are hidden with transparency.
	 */
	private int defaultTextColor = 0;
	/**
	 * Recomputes the status, then enables exactly one setup button: enable when no input method of
	 * this package is enabled, set-default when it is enabled but not the default, and go-settings
	 * when both hold. Each label for a completed step becomes visible. The views are left alone
	 * when the setup layout was never inflated, because enableButton then stays null.
	 */
	final void refreshState() {
		checkImeStatus();
		
		if (null != enableButton && null != label1) {
    		if (0 == defaultTextColor) {
    			defaultTextColor = label1.getTextColors().getDefaultColor();
    		}
			// Everything is first hidden or disabled, so only the branch below decides what shows.
			label1.setTextColor(Color.TRANSPARENT);
    		label2.setTextColor(Color.TRANSPARENT);
    		enableButton.setEnabled(false);
    		asDefaultButton.setEnabled(false);
    		goSettingButton.setEnabled(false);    		
    		if (imeEnabled) {
        		label1.setTextColor(defaultTextColor);
        		if (defaultImeSet) {
        			label2.setTextColor(defaultTextColor);
        			goSettingButton.setEnabled(true);
        		}
        		else {
        			asDefaultButton.setEnabled(true);
        		}
    		}
    		else {    			
    			enableButton.setEnabled(true);	
    		}
		}
	}
	
	/**
	 * The flags are cleared first so that a step undone in the system settings shows up on the
	 * next refresh.
	 */
	private void checkImeStatus() {
		String packageName = getPackageName();
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeEnabled = false;
		defaultImeSet = false;
		
		List<InputMethodInfo> enablelist = imeManager.getEnabledInputMethodList();
		if (null != enablelist) {
			// Matches any enabled input method whose package equals this app's package.
			for (int i = 0; i < enablelist.size(); ++i) {
		        if (enablelist.get(i).getPackageName().equals(packageName)) {                    
		        	imeEnabled = true;
		        }
			}
		}
		
		String defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

		// A substring match against the stored default input method string, which is unset (null)
		// on a fresh device.
		if (defaultIme != null && defaultIme.contains(packageName)) {                    
	      	defaultImeSet = true;
	    }
		else {
			// When this package is not the default, the code writes packageName + "/.XFMIme" as
			// the default and reads it back. A false result shows a toast, and any exception is
			// swallowed, which leaves defaultImeSet false.
			try {
				boolean stored = Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, packageName + "/.XFMIme");
				if (!stored) {
					Toast.makeText(this, "putString failed!", Toast.LENGTH_LONG).show();
				}
				else {
					defaultIme = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
					if (defaultIme != null && defaultIme.contains(packageName)) {
						defaultImeSet = true;
					}
						
				}				
			}
			catch(Exception ex) {
			}			
		}
	}
	
    /**
     * Runs su, sends exit and treats exit status 0 as root access; any exception counts as not
     * rooted. waitFor blocks the caller, here the click handler, until su finishes.
     */
    private synchronized boolean isRooted() {  
        boolean rooted = false;  
        DataOutputStream dos = null;  
        Process p = null;
        
        try {  
            p = Runtime.getRuntime().exec("su");  
            dos = new DataOutputStream(p.getOutputStream());  
            dos.writeBytes("exit\n");  
            dos.flush();  
            if ((p.waitFor()) == 0) {  
                rooted = true;  
            }  
        } catch (Exception e) {  
            rooted = false;  
        } finally {  
            try {  
                if (null != dos) {  
                    dos.close();  
                }
                p.destroy();
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        return rooted;  
    }  
   
	
	@Override
	public void onClick(View v) {
		// Opens the system input method settings. refreshState runs at once, before the user acts,
		// so the change shows when onResume refreshes again.
		if (v == enableButton) {
			// enable any imm
	        Intent intent = new Intent();
	    	intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
	    	startActivity(intent);
	    	refreshState();	    	
 		}
		else if (v == asDefaultButton) {
			// activate any imm
			InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // The picker is a system dialog, and the user's choice is seen only by later
	        // refreshes.
	        imeManager.showInputMethodPicker();
	    	refreshState();
		}
		else if (v == goSettingButton) {
			// Stops the periodic refresh before leaving the setup layout.
			timer.cancel();
			showDesktopSettings();
		}
		else {
			if (v == fontInstallerButton) {
				// The font installer opens only with root access and a busybox binary in
				// /system/bin or /system/xbin. Otherwise the user gets a download dialog or a
				// toast asking to root.
				if (isRooted()) {
					boolean hasBusyBox = (FileUtils.fileExists("/system/bin/busybox") || FileUtils.fileExists("/system/xbin/busybox"));
					if (hasBusyBox) {
						Intent intent = new Intent();
						intent.setClass(this, FontInstallerActivity.class);
						startActivity(intent);
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Hint");
						builder.setMessage("Please install busybox first. \n\nAre you now going to download busybox ?");
						builder.setPositiveButton("Yes", new BusyboxDownloadListener(this));
						builder.setNegativeButton("Cancel", null);
						builder.setCancelable(false);
						builder.setIcon(R.drawable.icon);
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				else {
					Toast.makeText(this, "Please root your device first.", Toast.LENGTH_LONG).show();
				}
								
			}
			else if (v == moreSettingButton) {
				Intent intent = new Intent();
		        intent.setClass(this, SettingsActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);						
			} 
			else if (v == websiteButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.imehome.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if (v == aboutButton) {
		        Intent intent = new Intent();
		        intent.setClass(this, AboutDlgActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);				
			}
		}

	}

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	// The status decides the first layout. When both steps are already done, the menu shows
    	// directly and the timer and setup buttons are never set up.
    	checkImeStatus();
    	// This is set before the first onResume, so every onResume, the first included, refreshes
    	// the state.
    	resumed = true;
		if (imeEnabled && defaultImeSet) {
			showDesktopSettings();
		}
		else {
    		setContentView(R.layout.enable_ime_view);
		
			enableButton = (Button)findViewById(R.id.ButtonEnable);
			asDefaultButton = (Button)findViewById(R.id.ButtonAsDefault);
			goSettingButton = (Button)findViewById(R.id.ButtonGoSetting);	
			
			if (null != enableButton)
				enableButton.setOnClickListener(this);
			if (null != asDefaultButton)
				asDefaultButton.setOnClickListener(this);
			if (null != goSettingButton)
				goSettingButton.setOnClickListener(this);
			
			label1 = (TextView)findViewById(R.id.label_setup_1_ok);
			label2 = (TextView)findViewById(R.id.label_setup_2_ok);
			
			// The first run comes after one second, then one runs every second.
			timer.schedule(timerTask, 1000, 1000);

			refreshState();
		}
    }	

	@Override
	public void onResume() {
		super.onResume();
		if (resumed) {
			refreshState();
		}
	}

	@Override
	protected void onDestroy() {
		// Discards the scheduled task and lets the timer's thread end, so refreshes stop with the
		// activity.
		timer.cancel();
		super.onDestroy();
	}
	
}

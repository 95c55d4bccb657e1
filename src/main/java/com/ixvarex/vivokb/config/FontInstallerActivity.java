/*
 * Installs TrueType fonts bundled in the app's assets into /system/fonts through a root shell and
 * adds them to the system fallback font lists. Each button click starts a worker thread that calls
 * the synchronized install, which chooses a font by button id, copies the asset into the private
 * files directory, runs busybox commands through su, edits private copies of the fallback XML
 * files and copies them back. Failures land in lastError and toasts, and success opens a dialog
 * whose OK button ends the activity. The Android major version parsed in onCreate decides which
 * buttons are shown and how the Sanpya button installs.
 */
package com.ixvarex.vivokb.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.remote.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FontInstallerActivity extends Activity implements View.OnClickListener
{
	/**
	 * Parsed from the release string in onCreate; 0 when that string does not start with a number.
	 */
	private int majorVersion = 0;
	/**
	 * Latest failure message from the root shell or an asset copy; nothing resets it between
	 * attempts, and installFont can fail without setting it.
	 */
	private String lastError = "";

	// Runs the given commands in a root shell and returns everything it printed.
	private String runRootCommands(String[] commands)
	{
		Process process = null;
		DataOutputStream os = null;
		DataInputStream is = null;
		String dataRead = "";

		try
		{
			// Commands are fed through standard input rather than passed as arguments, so all of
			// them share one root session.
			process = Runtime.getRuntime().exec("su");

			os = new DataOutputStream(process.getOutputStream());
			is = new DataInputStream(process.getInputStream());

			for (int i=0; i<commands.length; i++)
			{
				os.writeBytes(commands[i] + '\n');
				os.flush();
			}

			// The closing exit makes the shell end, so the read loop below reaches end of input;
			// without it readLine would wait forever.
			os.writeBytes("exit\n");
			os.flush();

			while(true)
			{
				String line = is.readLine();
				if(line == null) break;
				Log.d("result", line);
				// Lines are joined with no separator, so callers only check whether anything was
				// printed or show it whole.
				dataRead += line;
			}

			// Called only after output has ended, so the shell has already exited or is about to.
			process.waitFor();
		}
		catch (Exception e)
		{
			lastError = e.getMessage();
			toast("RunRootCommands, " + e.getMessage());
		}
		finally
		{
			try
			{
				if (os != null)
				{
					os.close();
				}
				if (is != null)
				{
					is.close();
				}
				process.destroy();
			}
			catch (Exception e)
			{
				lastError = e.getMessage();
				toast("RunRootCommands, " + e.getMessage());
			}
		}

		return dataRead;
	}

	/**
	 * Runs on the worker thread, so it shows the message through toast, which posts to the main
	 * thread.
	 */
	private void showLastError()
	{
		if (lastError.length() > 0)
		{
			toast(lastError);
		}
	}
	
	private void insertFontIntoXml(String fallbackFilename, String fontFilename)
	{
		try
		{
			// Reads the private copy that installFont's root commands placed in the files
			// directory and handed over to the app's uid.
			InputStream in = openFileInput(fallbackFilename);

			// For a local file, available() is taken as the whole file size, and a single read
			// fills the buffer.
			int length = in.available();

			byte [] buffer = new byte[length];

			in.read(buffer);

			in.close();

			String fallbackText = EncodingUtils.getString(buffer, "UTF-8");
			
			// A list that already names the file is left alone, so installing the same font twice
			// adds no duplicate entry.
			if (fallbackText.contains(fontFilename))
			{
				toast("Earlier has been installed " + fontFilename + " fonts.");
			}
			else
			{
				// The new family goes right after the opening familyset tag, ahead of every
				// existing family; a file with no such tag is rewritten unchanged.
				fallbackText = fallbackText.replace("<familyset>", "<familyset>\n"
					+ "    <family>\n"
					+ "        <fileset>\n"
					+ "            <file>"+fontFilename+"</file>\n"
					+ "        </fileset>\n"
					+ "    </family>\n");
					
				// MODE_PRIVATE truncates the copy, and getBytes uses the platform default charset,
				// which is UTF-8 on Android.
				OutputStream out = openFileOutput(fallbackFilename, Context.MODE_PRIVATE);

				out.write(fallbackText.getBytes());

				out.close();
			}
		}
		catch (IOException e)
		{
			toast("InsertFont2Xml, " + e.getMessage());
		}
	}

	/**
	 * The order matters: bundle the font, root-copy it and both fallback XMLs, edit the copies
	 * privately, then copy them back. It returns false at once when the font can't be bundled, and
	 * otherwise true only when the font file exists under /system/fonts; the XML edits are not
	 * checked.
	 */
	private boolean installFont(String fontFilename)
	{
		String filesDir = getFilesDir().getAbsolutePath();
		// The XML copies are chowned to this uid so that openFileInput and openFileOutput can
		// reach them after root creates them.
		int appUid = getApplicationInfo().uid;

		if (!copyAssetToFile("fonts/" + fontFilename, filesDir+"/"+fontFilename))
		{
			return false;
		}

		// First root session: make /system writable, place the font with mode 644 so every process
		// can read it, then bring both fallback lists into private storage.
		String dataReturned = runRootCommands(new String[]{
				"busybox mount -o remount,rw /system",
				"busybox cp -f " + filesDir + "/" + fontFilename + " /system/fonts/" + fontFilename,
				"busybox chmod 644 /system/fonts/" + fontFilename,
				"busybox cp -f /system/etc/fallback_fonts.xml " + filesDir + "/fallback_fonts.xml",
				"busybox cp -f /system/etc/fallback_fonts-ja.xml " + filesDir + "/fallback_fonts-ja.xml",
				"busybox chown " + appUid + ":" + appUid + " " + filesDir + "/fallback_fonts.xml",
				"busybox chown " + appUid + ":" + appUid + " " + filesDir + "/fallback_fonts-ja.xml",
				"busybox chmod 600 " + filesDir + "/fallback_fonts.xml",
				"busybox chmod 600 " + filesDir + "/fallback_fonts-ja.xml"});

		// Anything the shell printed to standard output is shown as a toast.
		if (dataReturned.trim().length() > 0)
		{
			toast("Root cmds:" + dataReturned);
		}

		insertFontIntoXml("fallback_fonts.xml", fontFilename);

		insertFontIntoXml("fallback_fonts-ja.xml", fontFilename);

		// Second root session: remount again, write the edited lists back and reset their mode to
		// 644 so the system can read them.
		dataReturned = runRootCommands(new String[]{
				"busybox mount -o remount,rw /system",
				"busybox cp -f " + filesDir + "/fallback_fonts.xml /system/etc/fallback_fonts.xml",
				"busybox cp -f " + filesDir + "/fallback_fonts-ja.xml /system/etc/fallback_fonts-ja.xml",
				"busybox chmod 644 /system/fonts/" + fontFilename,
				"busybox chmod 644 /system/etc/fallback_fonts.xml",
				"busybox chmod 644 /system/etc/fallback_fonts-ja.xml"});

		if (dataReturned.trim().length() > 0)
		{
			toast("Root cmds:" + dataReturned);
		}

		if (FileUtils.fileExists("/system/fonts/" + fontFilename))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * One shared runnable is posted to the main thread after every successful install.
	 */
	private final Runnable installDone = new Runnable()
	{
		@Override
		public void run()
		{
			// The screen may have been left while the install ran.
			if (!isFinishing())
			{
				showInstallDoneDialog();
			}
		}
	};

	/**
	 * Not cancelable, so the user must press OK, which finishes the activity through
	 * FinishActivityListener.
	 */
	private void showInstallDoneDialog()
	{
		String fontInstallDone = getResources().getString(R.string.hint_font_install_done);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Hint").setMessage(fontInstallDone).setPositiveButton("OK", new FinishActivityListener(this));

		builder.setCancelable(false);

		builder.setIcon(R.drawable.icon);

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	/**
	 * Streams an asset to an absolute path and returns false after recording the message in
	 * lastError when opening, reading or writing fails; a partly written file may remain.
	 */
	private boolean copyAssetToFile(String sourceFileName, String destinationFileName)
	{
		boolean isSuccess = true;

		InputStream is = null;

		OutputStream os = null;

		try
		{
			is = getAssets().open(sourceFileName);

			os = new FileOutputStream(destinationFileName);

			byte[] buffer = new byte[1024];

			while (true)
			{
				// read returns -1 at end of asset, which ends the loop.
				int numberOfBytesRead = is.read(buffer);

				if (numberOfBytesRead <= 0)
				{
					break;
				}

				os.write(buffer, 0, numberOfBytesRead);
			}

			is.close();

			os.close();
		}
		catch (FileNotFoundException e)
		{
			lastError = e.getMessage();
			toast("Assets2Temp, " + e.getMessage());
			e.printStackTrace();
			isSuccess = false;
		}
		catch (IOException e)
		{
			lastError = e.getMessage();
			toast("Assets2Temp, " + e.getMessage());
			e.printStackTrace();
			isSuccess = false;
		}
		finally
		{
			// After a failed read or write both streams are still open; closing twice is harmless.
			try
			{
				if (is != null) is.close();
				if (os != null) os.close();
			}
			catch (IOException e)
			{
			}
		}

		return isSuccess;
	}

	/**
	 * The root shell is awaited on a worker thread, so the screen stays responsive while a font is
	 * installed; toasts and the done dialog are shown on the main thread.
	 */
	@Override
	public void onClick(final View v)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				install(v);
			}
		}.start();
	}

	/**
	 * Callers run on the worker thread, and a toast must be created on a thread with a looper, so
	 * it is posted to the main thread.
	 */
	private void toast(final String text)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(FontInstallerActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Synchronized on the activity, so rapid clicks run their root sessions one after another
	 * instead of interleaved.
	 */
	private synchronized void install(View v)
	{
		switch (v.getId())
		{
		case R.id.button_install_zawgyi:
			
			boolean zawSuccess = installFont("Zawgyi-One.ttf") ;

			if (zawSuccess)
			{
				runOnUiThread(installDone);
			}
			else
			{
				showLastError();
			}
			break;

		case R.id.button_install_myanmar3:

			boolean m3Success = installFont("myanmar3.ttf") ;

			if (m3Success)
			{
				runOnUiThread(installDone);
			}
			else
			{
				showLastError();
			}
			break;

		case R.id.button_install_sanpya:

			String filesDir = getFilesDir().getAbsolutePath();

			boolean success = false;

			// On Android 2.x and 3.x, Sanpya is installed by overwriting the system DroidSans
			// regular and bold fonts instead of adding a fallback entry.
			if (majorVersion >= 2 && majorVersion <= 3)
			{
				if (copyAssetToFile("fonts/DroidSans.ttf", filesDir + "/DroidSans.ttf"))
				{
					if (copyAssetToFile("fonts/DroidSans-Bold.ttf", filesDir + "/DroidSans-Bold.ttf"))
					{
						// Success is set once both assets are copied, before the root commands
						// run; their outcome is not checked.
						success = true;

						String dataReturned = runRootCommands(new String[]{
							"busybox mount -o remount,rw /system",
							"busybox cp -f " + filesDir + "/DroidSans.ttf" + " /system/fonts/DroidSans.ttf",
							"busybox cp -f " + filesDir + "/DroidSans-Bold.ttf" + " /system/fonts/DroidSans-Bold.ttf",
							"busybox chmod 644 /system/fonts/DroidSans.ttf",
							"busybox chmod 644 /system/fonts/DroidSans-Bold.ttf"});

						if (dataReturned.trim().length() > 0)
						{
							toast(dataReturned);
						}
					}
				}
			}
			else
			{
				// Other versions, including 0 when the release could not be parsed, add Sanpya.ttf
				// as a fallback font.
				success = installFont("Sanpya.ttf");
			}

			if (success)
			{
				runOnUiThread(installDone);
			}
			else
			{
				showLastError();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_font_installer);

		Button bt;
		bt = (Button) findViewById(R.id.button_install_zawgyi);
		bt.setOnClickListener(this);
		
		bt = (Button) findViewById(R.id.button_install_sanpya);
		bt.setOnClickListener(this);

		bt = (Button) findViewById(R.id.button_install_myanmar3);
		bt.setOnClickListener(this);

		try
		{
			// For example, "4.4.2" yields "4" and so 4, while a release string such as "" or one
			// starting with a letter throws and falls back to 0.
			String release = Build.VERSION.RELEASE;
			int pos = release.indexOf(".");
			// Releases such as "11" have no minor part
			if (pos < 0) pos = release.length();
			majorVersion = Integer.valueOf(release.substring(0,pos));
		}
		catch (NumberFormatException e)
		{
			majorVersion = 0;
		}
		
		// The Zawgyi and Myanmar3 buttons are only offered outside Android 2.x/3.x
		if (majorVersion >= 2 && majorVersion <= 3)
		{
			bt = (Button) findViewById(R.id.button_install_zawgyi);
			bt.setVisibility(View.GONE);
			
			bt = (Button) findViewById(R.id.button_install_myanmar3);
			bt.setVisibility(View.GONE);
		}
	}
}

/*
 * Handles a long click on the about screen by flipping the shared DebugLog.debugMode flag, then
 * logging build, data-directory, APK and system diagnostics before closing the activity.
 * onLongClick runs these steps in a fixed order on the calling thread. The flag is flipped first,
 * so every later DebugLog.debug call and the SystemInfo report see the new mode. Failures in the
 * checksum and reflection steps are logged and replaced by empty strings, so those steps never
 * stop the rest of the sequence.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import alretor.andsmb.AboutActivity;
import alretor.andsmb.R;
import alretor.transfer.client.util.SystemInfo;

public final class AboutLongClickListener implements View.OnLongClickListener {

	// used to get application context
	public final AboutActivity activity;

	/**
	 * Constructor.
	 * @param a
	 */
	public AboutLongClickListener(AboutActivity a) {
		this.activity = a;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public final boolean onLongClick(View v) {
		DebugLog.debugMode = !DebugLog.debugMode;
		// The toast shows the state after the flip, formatted into the about_debug_mode string.
		Toast.makeText(this.activity, MessageFormat.format(this.activity.getString(R.string.about_debug_mode), new Object[]{Boolean.valueOf(DebugLog.debugMode)}), Toast.LENGTH_SHORT ).show();
		
		// Build info
		BuildInfoHelper bih = new BuildInfoHelper();
		String result = String.valueOf(bih.isAllowed(this.activity, true));
		DebugLog.debug("alretor.andsmb.AboutActivity", result);
		
		// Build info checksum
		Log.i("alretor.andsmb.AboutActivity", BuildInfoHelper.getAppDataDir(this.activity));
		String dataDir = BuildInfoHelper.getAppDataDir(this.activity);
		String checksum = "";
		String size = "";
		if (dataDir.length() > 0) {
			ByteArrayInputStream stream = null;
			try {
				// The stream wraps the UTF-8 bytes of the path string itself, not the files in
				// that directory.
				stream = new ByteArrayInputStream(dataDir.getBytes("UTF8"));
				long[] values = BuildInfoHelper.computeCrcAndSize(stream);
				// A CRC of -1 becomes an empty checksum, while the size is kept as returned.
				checksum = values[0] != -1L ? String.valueOf(values[0]) : "";
				size = String.valueOf(values[1]);
			} catch (Exception e) {
				Log.d("unnamed.AboutLongClickListener", e.getMessage(), e);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Log.d("unnamed.AboutLongClickListener", e.getMessage(), e);
					}
				}
			}
		}
		String[] checksumAndSize = {checksum, size};
		Log.i("alretor.andsmb.AboutActivity", checksumAndSize[1]+ "/"+checksumAndSize[0]);

		// APK info checksum
		String[] apkInfo = {"", ""};
		try {
	        // getApplicationInfo and its sourceDir field are reached by reflection; any lookup
	        // failure leaves apkInfo as two empty strings.
	        Class myClass = this.activity.getClass();
	        Method myMethod = myClass.getMethod("getApplicationInfo");
	        Object appInfo = myMethod.invoke(this.activity);
			if (appInfo != null) {
		        Class sourceDirClass = appInfo.getClass();
		        Field sourceDirField = sourceDirClass.getField("sourceDir");
		        String sourceDirValue = (String)sourceDirField.get(appInfo);
		        if (sourceDirValue != null && sourceDirValue.length() > 0) {
					// Read APK info checksum
					File apkFile = new File(sourceDirValue);
		    		apkInfo = BuildInfoHelper.readChecksumFile(apkFile);
				}
			}
		} catch(Exception e) {
			Log.d("unnamed.AboutLongClickListener",e.getMessage(),e);
		}
		Log.i("alretor.andsmb.AboutActivity", apkInfo[1] + "/" + apkInfo[0]);
		
		// System info
		SystemInfo envp = new SystemInfo();
		String storageEnv = String.valueOf(envp.report(this.activity, DebugLog.debugMode));
		DebugLog.debug("alretor.andsmb.AboutActivity", storageEnv);
		// Finish activity
		this.activity.finish();
		// Returning true consumes the long click.
		return true;
	}

}

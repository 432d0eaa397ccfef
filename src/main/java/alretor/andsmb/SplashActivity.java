/*
 * Shows the splash screen with a label naming the free or pro build, then starts an SmbWorker with
 * a main-thread Handler and ActionCallback code 16. cleanCache clears the app's cache directory
 * when its last-modified time is more than a week old.
 */
package alretor.andsmb;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.text.MessageFormat;

import unnamed.ActionCallback;
import unnamed.DebugLog;
import unnamed.SmbWorker;
import unnamed.BuildInfoHelper;

/**
 * Splash screen activity.
 */
public class SplashActivity extends Activity {
	
	public final static int DEFAULT_VALUE = 0;

    /**
     * Public constructor.
     */
    public SplashActivity() {
        super();
    }

    /**
     * The cache directory's own last-modified time serves as the date of the last cleaning; with
     * no cache directory nothing happens. For example, a directory last changed eight days ago
     * gives 691200000 ms, above the 604800000 ms limit, so the cache is cleared; six days gives
     * 518400000 ms and nothing is done.
     */
    public static void cleanCache() {
		File cache = BuildInfoHelper.getCacheDir(false);
		if(cache != null && cache.exists()) {
			long lastClean = cache.lastModified();
			long currentTime = System.currentTimeMillis();

			long elapsed = (currentTime - lastClean);

			DebugLog.log("alretor.andsmb.SplashActivity", "Last cache cleaning interval: " + elapsed + " ms (Max is 604800000)");

			// Clean the cache at most once a week
			if(elapsed > 604800000L) {				
				BuildInfoHelper.clearCache();				
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("alretor.andsmb.SplashActivity", "onCreate");
		Log.i("alretor.andsmb.SplashActivity", "Loading AndSMB 5.0 ");

		// Set view
		setContentView(R.layout.splash);
		// Handle action bar
		ActionBar bar = getActionBar();
		// getActionBar returns null when the theme has no action bar, so hiding is skipped then.
		if(bar != null) {
			bar.hide();				
		}
		// Init text
		TextView text = (TextView)findViewById(R.id.splash_text);
		if(text!= null) {
			BuildInfoHelper utils = new BuildInfoHelper();
			// isAllowed picks which build name goes into the splash label's placeholder.
			boolean pro = utils.isAllowed(this, true);
			if(pro) {
				// PRO version
				text.setText(MessageFormat.format(getResources().getString(R.string.splash_label), "AndSMBPro 5.0"));	
			} else {
				// Free version
				text.setText(MessageFormat.format(getResources().getString(R.string.splash_label), "AndSMB 5.0"));				
			}
		}

		ActionCallback callback = new ActionCallback(16, this);
		// A Handler made in onCreate is bound to the main looper, so the worker's callback runs on
		// the UI thread.
		Handler handler = new Handler();
		SmbWorker worker = new SmbWorker(this, handler, callback, 5);
		worker.start();
	}

	/**
	 * The lifecycle overrides below only add a debug trace; each calls its superclass first, which
	 * Android requires for these callbacks.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		DebugLog.log("alretor.andsmb.SplashActivity", "onRestart");
	}

	@Override
	public final void onStart() {
		super.onStart();
		DebugLog.log("alretor.andsmb.SplashActivity", "onStart");
	}

	@Override
	public final void onResume() {
		super.onResume();
		DebugLog.log("alretor.andsmb.SplashActivity", "onResume");
	}

	@Override
	public final void onPause() {
		super.onPause();
		DebugLog.log("alretor.andsmb.SplashActivity", "onPause");
	}

	@Override
	public final void onStop() {
		super.onStop();
		DebugLog.log("alretor.andsmb.SplashActivity", "onStop");
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		DebugLog.log("alretor.andsmb.SplashActivity", "onDestroy");
	}

}

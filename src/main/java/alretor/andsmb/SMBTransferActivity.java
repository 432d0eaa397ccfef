/*
 * Shows progress for one SMB transfer and hands the work to TransferForegroundService. onCreate
 * registers the activity in ActionRegistry and calls initViews, which picks the layout and title
 * from the launching intent's extras and, while autoStart is true, calls startTransfer.
 * startTransfer packs selected extras into a TaggedBundle, starts the service and binds it through
 * a TransferServiceConnection held in serviceConnection. onDestroy uses that same connection to
 * mark the service's coordinator state, cancel any pending state and unbind. finishWithResult
 * reports the transfer fields and resultCode back to the caller.
 */
package alretor.andsmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import alretor.andsmb.modern.TransferForegroundService;

import unnamed.ActionRegistry;
import unnamed.DebugLog;
import unnamed.MediaPlayback;
import unnamed.ServiceStarter;
import unnamed.ShareWorker;
import unnamed.TaggedBundle;
import unnamed.TransferServiceConnection;

/**
 * This class provides UI for transfer operations.
 */
public class SMBTransferActivity extends Activity
{
	public static final int INITIAL_VALUE;

	// Used to bind the transfer service.
	public TransferServiceConnection serviceConnection;

	/**
	 * Stays -1 until initViews reads the configuration; it becomes 1 for portrait and 0 for
	 * landscape, and any other orientation leaves it at -1.
	 */
	public int originalOrientation;

	/**
	 * True from the constructor, and nothing in this class sets it false, so initViews always
	 * starts the transfer as written.
	 */
	public boolean autoStart;
	/**
	 * Starts as "UNKNOWN"; finishWithResult sends it together with the three long counters below,
	 * which start at 0.
	 */
	public String transferStatus;
	public long transferAmount;
	public long transferSize;
	public long transferTime;
	/**
	 * Set true by initViews when "close_ui" equals "true" in any letter case; it never goes back
	 * to false here.
	 */
	public boolean autoClose;
	public boolean streamMode;
	/**
	 * -1 equals Activity.RESULT_OK; initViews resets it to -1 and finishWithResult passes it to
	 * setResult.
	 */
	public int resultCode;

	static {
		INITIAL_VALUE = 0;
	}

	/**
	 * Null unless assigned from outside; onKeyDown stops it on a back press.
	 */
	public MediaPlayback backKeyHandler;

	public SMBTransferActivity()
	{
		super();
		this.serviceConnection = null;
		originalOrientation = -1;
		autoStart = true;
		transferStatus = "UNKNOWN";
		transferAmount = 0L;
		transferSize = 0L;
		transferTime = 0L;
		autoClose = false;
		streamMode = false;
		resultCode = -1;
		backKeyHandler = null;
	}

	/**
	 * Returns the transfer status, amount, size and time to the caller and closes the activity.
	 */
	public final void finishWithResult()
	{
		final Intent intent = new Intent();
		intent.putExtra("TRANSFERSTATUS", transferStatus);
		// Numbers go out as decimal strings, so 1048576 arrives as "1048576" and the receiver must
		// parse it back.
		intent.putExtra("TRANSFERAMOUNT", String.valueOf(transferAmount));
		intent.putExtra("TRANSFERSIZE", String.valueOf(transferSize));
		intent.putExtra("TRANSFERTIME", String.valueOf(transferTime));
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * Action when press back key has been received.
	 *
	 * @param keyCode
	 * @param event
	 * @return boolean
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first down event of a back press stops the handler, not auto-repeats, and super
		// still runs so normal back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && this.backKeyHandler != null)
			this.backKeyHandler.stop();
		return super.onKeyDown(keyCode, event);
	}

	public void initViews()
	{
		resultCode = -1;
		final Intent intent = getIntent();

		streamMode = false;
		String stream = intent.getStringExtra("streamfile");
		if (stream != null)
		{
			// The match ignores case, so "TRUE" enables stream mode; a missing extra or any other
			// value leaves it false.
			if (stream.equalsIgnoreCase("true"))
			{
				streamMode = true;
			}
		}
		if (streamMode)
		{
			setContentView(R.layout.progress);
		}
		else
		{
			setContentView(R.layout.transfer);
		}
		setFinishOnTouchOutside(false);
		final Resources resources = getResources();
		final Configuration configuration = resources.getConfiguration();
		int orientation = configuration.orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
			originalOrientation = 1;
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			originalOrientation = 0;
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "Initial orientation:" + originalOrientation);
		setTitle(getString(R.string.progress_bar_upload_title_label));
		final String controllerClassName = intent.getStringExtra("transfercontrollerimpl");
		String commandType = intent.getStringExtra("command_type");

		// Either test marks a download; "command_type" is compared case-sensitively here, so
		// "Download" keeps the upload title, while startTransfer would still choose
		// MANUAL_DOWNLOAD because the value is not "upload".
		if ((controllerClassName != null && controllerClassName.equals(ActionRegistry.DOWNLOAD_TRANSFER_CLASS)) ||
				(commandType != null && commandType.equals("download")))
		{
			final ProgressView progressView = (ProgressView) findViewById(R.id.progress_view);
			if (progressView != null)
				progressView.setLabels(0);
			if (streamMode)
			{
				setTitle(getString(R.string.stream_title_label));
			}
			else
			{
				setTitle(getString(R.string.progress_bar_download_title_label));
			}
		}
		// Both the progress and transfer layouts must contain this button, because the lookup
		// result is used without a null check.
		final Button selectButton = (Button) findViewById(R.id.progress_select);
		selectButton.setVisibility(View.VISIBLE);
		selectButton.setEnabled(false);
		if (streamMode)
		{
			selectButton.setText(getString(R.string.stream_pause_label));
		}

		boolean doCopyBundle;
		{
			String options = intent.getStringExtra("ta_options");
			// Only the exact value "ta_copy_extra" makes startTransfer copy every extra of the
			// launching intent.
			doCopyBundle = options != null && options.equals("ta_copy_extra");
		}
		{
			String temp = intent.getStringExtra("close_ui");
			if (temp != null && temp.equalsIgnoreCase("true"))
			{
				autoClose = true;
			}

			if (autoStart)
			{
				// A null fileUrl keeps whatever "smb_url" the launching intent carries.
				startTransfer(null, doCopyBundle);
			}
		}
	}

	/**
	 * Builds the service request from the launching intent; a non-null fileUrl replaces "smb_url",
	 * and it is applied after the optional full copy, so it wins even when doCopyBundle is true.
	 */
	public final void startTransfer(String fileUrl, boolean doCopyBundle)
	{
		final Intent intent = getIntent();
		final Intent newIntent = new Intent();
		{
			String tempString = intent.getStringExtra("filesystemimplsrc");
			// These three keys are copied even when absent (as null values), while the keys below
			// are copied only when present.
			newIntent.putExtra("filesystemimplsrc", tempString);
			tempString = intent.getStringExtra("filesystemimpltarget");
			newIntent.putExtra("filesystemimpltarget", tempString);
			tempString = intent.getStringExtra("transfercontrollerimpl");
			newIntent.putExtra("transfercontrollerimpl", tempString);
			tempString = intent.getStringExtra("command_info");
			if (tempString != null)
			{
				newIntent.putExtra("command_info", tempString);
			}
			tempString = intent.getStringExtra("smb_url");
			if (tempString != null)
			{
				newIntent.putExtra("smb_url", tempString);
			}
			tempString = intent.getStringExtra("mediascanner");
			if (tempString != null)
			{
				newIntent.putExtra("mediascanner", tempString);
			}
			tempString = intent.getStringExtra("autocloseconnection");
			if (tempString != null)
			{
				newIntent.putExtra("autocloseconnection", tempString);
			}
			tempString = intent.getStringExtra("streamfile");
			if (tempString != null)
			{
				newIntent.putExtra("streamfile", tempString);
			}
			if (doCopyBundle)
			{
				// Copies all launching extras, including keys not listed above, before the fileUrl
				// override.
				newIntent.putExtras(intent);
			}
			if (fileUrl != null)
			{
				newIntent.putExtra("smb_url", fileUrl);
			}
		}
		String action;
		{
			// command_type is read from the launching intent, whether or not doCopyBundle copied
			// all extras; without "upload" the action is MANUAL_DOWNLOAD.
			final String command = intent.getStringExtra("command_type");
			if ("upload".equalsIgnoreCase(command))
			{
				action = "alretor.andsmb.modern.action.MANUAL_UPLOAD";
			}
			else
			{
				action = "alretor.andsmb.modern.action.MANUAL_DOWNLOAD";
			}
			final TaggedBundle request;
			{
				final Bundle inputBundle;
				// Falls back to an empty Bundle when the new intent holds no extras.
				if (newIntent.getExtras() != null)
				{
					inputBundle = new Bundle(newIntent.getExtras());
				}
				else
				{
					inputBundle = new Bundle();
				}
				// The request carries the same action string that is set on the service intent.
				request = new TaggedBundle(inputBundle, action);
			}
			final int requestId = TransferForegroundService.DEFAULT_ID;
			final Intent serviceIntent = new Intent(this, TransferForegroundService.class);
			serviceIntent.setAction(action);
			serviceIntent.putExtra("alretor.andsmb.modern.extra.REQUEST_SOURCE", "manual");
			serviceIntent.putExtra("alretor.andsmb.modern.extra.TRANSFER_REQUEST", request);
			// The no-argument Handler uses the calling thread's Looper; from onCreate that is the
			// main thread, so connection callbacks posted through it run there.
			Handler handler = new Handler();
			// Each call replaces any earlier connection, so onDestroy acts only on the most recent
			// one.
			serviceConnection = new TransferServiceConnection(this, handler);
			try
			{
				DebugLog.log("alretor.andsmb.SMBTransferActivity", "processTransfer: startForegroundService action=".concat(action));
				// The service is started and then bound with BIND_AUTO_CREATE, which also creates
				// the service if it is not yet running.
				ServiceStarter.startForeground(this, serviceIntent);
				DebugLog.log("alretor.andsmb.SMBTransferActivity", "processTransfer: bindService action=".concat(action));
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			catch (RuntimeException e)
			{
				Log.e("alretor.andsmb.SMBTransferActivity", e.getMessage(), e);
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				// Clearing the field after a failed start or bind makes onDestroy skip the cancel
				// and unbind steps.
				serviceConnection = null;
			}
		}
	}

	/**
	 * @param newConfig
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{

		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Registered with the creation time before super.onCreate; onDestroy removes the entry
		// again.
		ActionRegistry.getInstance().activities.put(this, System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onCreate: " + this);
		initViews();
	}

	/**
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public final void onDestroy()
	{

		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onDestroy: " + this);
		ActionRegistry.getInstance().activities.remove(this);


		// Teardown order: mark the bound service's state, cancel any pending state, then unbind
		// below.
		if(serviceConnection != null){
			TransferServiceConnection connection = this.serviceConnection;
			{
				DebugLog.log("alretor.andsmb.SMBTransferActivity", "drop: transfer connection=" + connection + " controller=" + connection.pendingState);
				TransferForegroundService service = connection.service;
				if (service != null)
				{
					// Only when the connection already holds a bound service; before binding
					// completes this step is skipped.
					service.transferCoordinator.state.setStatus(2);
				}

				if (connection.pendingState != null)
				{
					Thread main = Looper.getMainLooper().getThread();
					Thread curr = Thread.currentThread();

					// Cancelling must not run on the UI thread.
					if (main == curr)
					{
						// On the UI thread the cancel is handed to a separately started
						// ShareWorker; off it, cancel runs inline and its errors are only logged.
						new ShareWorker(7, connection).start();
					}
					else
					{
						try
						{
							connection.pendingState.cancel();
						}
						catch (Exception e)
						{
							Log.e("alretor.andsmb.SMBTransferActivity", e.getMessage(), e);
						}
					}
				}
			}
		}



		// Unbinding happens right after the cancel is dispatched, so a ShareWorker started above
		// may still be running.
		if (this.serviceConnection != null)
			this.serviceConnection.unbindService();
		super.onDestroy();
	}

	/**
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public final void onPause()
	{
		super.onPause();
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onPause");
	}

	/**
	 *
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public final void onRestart()
	{
		super.onRestart();
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onRestart");
	}

	/**
	 *
	 * @param savedInstanceState
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
	@Override
	public final void onRestoreInstanceState( Bundle savedInstanceState)
	{

		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onRestoreInstanceState: " + this);
	}

	/**
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume()
	{
		super.onResume();
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onResume");
	}

	/**
	 * @param outState
	 * @see android.app.Activity#onSaveInstanceState(Bundle)
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onSaveInstanceState: " + this);
	}

	/**
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onStart");
	}

	/**
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public final void onStop()
	{
		super.onStop();
		DebugLog.log("alretor.andsmb.SMBTransferActivity", "onStop");
	}
}

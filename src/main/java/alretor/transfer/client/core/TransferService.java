package alretor.transfer.client.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.ArrayList;
import java.util.List;

import alretor.andsmb.R;
import unnamed.FileSystem;
import alretor.transfer.client.filechooser.FileSystemRegistry;
import unnamed.BuildInfoHelper;
import unnamed.DebugLog;

/**
 * <p>
 * Transfer service.
 * </p>
 */
public abstract class TransferService extends Service {

	/**
	 * Class name for wake lock tag identification.
	 */
	public static final String WAKE_LOCK_TAG = TransferService.class.getName() + ".Static";

	/**
	 * Wake lock instance.
	 */
	private static WakeLock wakeLock = null;

	/**
	 * Binder.
	 */
	protected final IBinder binder = new ServiceBinder(this);

	/**
	 * Transfer server.
	 */
	protected TransferServer server = null;

	/**
	 * Notification manager.
	 */
	protected NotificationManager notificationManager = null;

	/**
	 * include a wakelock
	 */
	protected boolean useWakeLock = false;

	/**
	 * Acquire wake lock.
	 * @param context Context.
	 */
	protected static void acquireWakeLock(Context context) {
		try {
			// A lock that is already held is not acquired again, so repeated starts do not stack
			// up acquires.
			if (!getWakeLock(context).isHeld()) {
				getWakeLock(context).acquire();
				DebugLog.debug(TAG, "Wake lock acquired");
			}
			else {
				DebugLog.debug(TAG, "Wake lock is held");
			}		
		}
		catch (Throwable t) {
			DebugLog.error(TAG, "Cannot acquire wake lock", t);
		}
	}

	/**
	 * Release wake lock.
	 * @param context Context.
	 */
	protected static void releaseWakeLock(Context context) {
		try {
			if (getWakeLock(context).isHeld()) {
				getWakeLock(context).release();
				DebugLog.debug(TAG, "Wake lock released");
			}
			else {
				DebugLog.debug(TAG, "Wake lock is not held");
			}		
		}
		catch (Throwable t) {
			DebugLog.error(TAG, "Cannot release wake lock", t);
		}
	}

	/**
	 * Get wake lock.
	 * @param context Context.
	 * @return Wake lock
	 */
	private synchronized static WakeLock getWakeLock(Context context) {
		// One lazily created lock is shared by every instance of every subclass, and
		// synchronization keeps concurrent callers from creating two.
		if (wakeLock == null) {
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
			// Counting is on, so each acquire needs its own release. The isHeld checks keep the
			// count at most one, so a single release frees it.
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}


	/**
	 * Get the activity class launched from the notification.
	 * @return Activity class
	 */
	protected abstract Class getServiceClass();

	/**
	 * Show a notification while this service is running.
	 */
	public void showNotification(int ressourceID) {
		// Use the same text for the ticker and the expanded notification
		CharSequence text = getText(ressourceID);

		// Set the icon, scrolling text and timestamp
		Notification.Builder builder = new Notification.Builder(this, "transfer_notification_channel")
				.setSmallIcon(BuildInfoHelper.notificationIcon).setTicker(text)
				.setWhen(System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getServiceClass()), PendingIntent.FLAG_IMMUTABLE);

		// Set the info for the views that show in the notification panel.
		Notification notification = builder.setContentTitle(getText(R.string.local_service_label))
				.setContentText(text).setContentIntent(contentIntent).build();

		// Send the notification.
		// The label string id is used as notification id; it is used later to cancel.
		notificationManager.notify(R.string.local_service_label, notification);
	}

	/**
	 * Init server.
	 * @param intent Intent
	 */
	protected abstract void initServer(Intent intent);

	/**
	 * Get server.
	 * @return server
	 */
	public TransferServer getServer() {
		return server;
	}

	/**
	 * Stop server.
	 */
	protected void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Update file system registry state
		FileSystemRegistry.getInstance().setServiceRunning(true);

		DebugLog.info(TAG, "onBind: " + this);
		// The server is created once per binding life and cleared in onDestroy, so a later onBind
		// builds a fresh one.
		if (server == null) {
			initServer(intent);
		}
		return binder;
	}

	@Override
	public void onCreate() {
		DebugLog.info(TAG, "onCreate: " + this);		

		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}



	@Override
	public void onDestroy() {
		DebugLog.info(TAG, "onDestroy: " + this);

		if (useWakeLock) {
			releaseWakeLock(this);
		}		

		stopServer();
		server = null;
		// The stopped message reuses the label id, so the cancel below removes it.
		showNotification(R.string.local_service_stopped);
		notificationManager.cancel(R.string.local_service_label);

		// Update file system registry state
		FileSystemRegistry.getInstance().setServiceRunning(false);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		DebugLog.info(TAG, "onStart: " + this);
		showNotification(R.string.local_service_started);

		// Retrieve transfer parameters
		if (intent == null) {
			return;
		}
		List fsSrc = FileSystemRegistry.getInstance().getFiles(intent.getStringExtra("filesystemimplsrc"));
		FileSystem fsTarget = FileSystemRegistry.getInstance().getFileSystem(intent.getStringExtra("filesystemimpltarget"));
		// The list is copied, and a null source list becomes an empty one.
		ArrayList files = new ArrayList();
		if (fsSrc != null) {
			for (Object sourceFile : fsSrc) {
				files.add(sourceFile);
			}
		}

		// Without a server from onBind, the start does nothing: no wake lock is taken and no
		// transfer runs.
		if (server != null) {
			// acquire wake lock
			if (useWakeLock) {
				acquireWakeLock(this);
			}			

			server.setTargetFileSystem(fsTarget);
			server.setSourceFiles(files);

			server.start();
		}	
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.info(TAG, "onUnbind: " + this);

		// release wake lock
		if (useWakeLock) {
			releaseWakeLock(this);
		}
		// Returning false means onRebind is not requested when clients bind again.
		return false;
	}

	/**
	 * TAG.
	 */
	public static final String TAG = TransferService.class.getName();
}

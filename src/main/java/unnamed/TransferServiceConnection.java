/*
 * Binds an SMBTransferActivity to TransferForegroundService. While connected, it keeps a
 * ProgressCallback registered with the service's transfer coordinator; the callback is built from
 * the activity's progress view. On connect it takes the service from the TransferBinder, adds the
 * callback if it is absent, sets the coordinator state status to 2 and starts pending work tagged
 * "bound-client". A disconnect or an explicit unbindService removes the callback from the
 * listeners again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import alretor.andsmb.ProgressView;
import alretor.andsmb.R;
import alretor.andsmb.SMBTransferActivity;
import alretor.andsmb.modern.TransferForegroundService;

public final class TransferServiceConnection implements ServiceConnection {
  public final SMBTransferActivity activity;
  public TransferForegroundService service;
  public Cancelable pendingState;
  public ProgressCallback progressCallback;

  public TransferServiceConnection(SMBTransferActivity activity, Handler handler) {
    this.activity = activity;
    this.service = null;
    this.pendingState = null;
    this.progressCallback = null;
    // The progress view is looked up here, so the activity's layout must already be set when this
    // connection is built.
    ProgressView progressView = (ProgressView) activity.findViewById(R.id.progress_view);
    this.progressCallback = new ProgressCallback(this, handler, progressView);
  }

  /**
   * Does nothing when the activity holds no connection; clearing activity.serviceConnection
   * afterwards makes a second call a no-op.
   */
  public void unbindService() {
    if (activity.serviceConnection != null) {
      DebugLog.log("alretor.andsmb.SMBTransferActivity", "unbindService: " + activity.serviceConnection);
      if (service != null && progressCallback != null) {
        service.transferCoordinator.listeners.remove(progressCallback);
      }
      activity.unbindService(activity.serviceConnection);
      activity.serviceConnection = null;
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    service = ((TransferBinder) binder).service;
    DebugLog.log("alretor.andsmb.SMBTransferActivity", "onServiceConnected: " + service);
    if (progressCallback != null) {
      service.transferCoordinator.listeners.addIfAbsent(progressCallback);
    }
    service.transferCoordinator.state.setStatus(2);
    service.beginPendingWork("bound-client");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    DebugLog.log("alretor.andsmb.SMBTransferActivity", "onServiceDisconnected: " + service);
    if (service != null) {
      if (progressCallback != null) {
        service.transferCoordinator.listeners.remove(progressCallback);
      }
    }
    service = null;
  }
}

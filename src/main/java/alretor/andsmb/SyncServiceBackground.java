/*
 * Job-queue form of the sync service. enqueueSyncWork puts an intent on the JobIntentService queue
 * under job ID 50, and onHandleWork passes each queued intent to a SyncServiceDelegate built
 * around this service.
 */
package alretor.andsmb;

import services.BackgroundListenerService;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import transfer.SyncServiceDelegate;

public class SyncServiceBackground extends BackgroundListenerService {

  /**
   * The tag.
   */
  private static final String TAG=SyncServiceBackground.class.getName();

  
  /**
   * JobIntentService expects one job ID for all work enqueued to the same class.
   */
  static int jobId=50;

  /**
   * The delegate
   */
  private SyncServiceDelegate delegate=null;

  public static void enqueueSyncWork(Context context, Intent work) {
    JobIntentService.enqueueWork(context, SyncServiceBackground.class, jobId, work);
  }
  
  /**
   * Create the service.
   */
  public SyncServiceBackground() {
    super(TAG);
    delegate=new SyncServiceDelegate(this); 
  }

  @Override
  public Class getActivityClass() {
    // There is no SMBTransferActivity fallback, so the delegate's value is returned as is, null
    // included.
    return delegate.getActivityClass();
  }

  @Override
  public void onHandleWork(Intent intent) {
    this.delegate.handleIntent(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    delegate.onCreate();
  }

  /* (non-Javadoc)
   * @see android.app.Service#onDestroy()
   */
  @Override
  public void onDestroy() {
    this.delegate.onDestroy();
    super.onDestroy();
  }

  /* (non-Javadoc)
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    this.delegate.onStartCommand(intent, flags, startId);
    return super.onStartCommand(intent, flags, startId);
  }
  
}

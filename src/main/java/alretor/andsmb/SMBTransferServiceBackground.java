/*
 * Background transfer service that hands all work and lifecycle events to a
 * TransferServiceDelegate built around itself. Queued intents reach the delegate through
 * onHandleWork, and getActivityClass falls back to SMBTransferActivity when the delegate has none.
 */
package alretor.andsmb;

import services.BackgroundListenerService;

import android.content.Intent;

import transfer.TransferServiceDelegate;
import unnamed.DebugLog;

public class SMBTransferServiceBackground extends BackgroundListenerService {

  /**
   * The tag.
   */
  private static final String TAG=SMBTransferServiceBackground.class.getName();

  /**
   * The service has already been called once ?
   */

  private boolean started=false;
  
  /**
   * The delegate
   */
  private TransferServiceDelegate delegate=null;
  
  /**
   * Create the service.
   */
  public SMBTransferServiceBackground() {
    super(TAG);
    // Created in the constructor, so it exists before onCreate and before every later callback
    // that forwards to it.
    delegate=new TransferServiceDelegate(this); 
  }

  /* (non-Javadoc)
   * @see services.BackgroundListenerService#getActivityClass()
   */
  @Override
  public Class getActivityClass(){
    Class activityClass=this.delegate.getActivityClass();
    if(activityClass!=null){
      return activityClass;
    } else {
      return SMBTransferActivity.class;
    }
  }
  
  /* (non-Javadoc)
   * @see services.BackgroundListenerService#onHandleWork(android.content.Intent)
   */
  @Override
  public void onHandleWork(Intent intent){
    this.delegate.handleIntent(intent);
  }
  
  @Override
  public void onCreate() {
    // The delegate's onCreate runs before the superclass's.
    delegate.onCreate();
    super.onCreate();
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
    DebugLog.debug(TAG, "onStartCommand: "+this+" already called: "+started);
    if(started){
      // Only the first call skips this; every later call runs super.onStartCommand twice and
      // returns the second result.
      super.onStartCommand(intent, flags, startId);
    }
    started=true;
    this.delegate.onStartCommand(intent, flags, startId);
    return super.onStartCommand(intent, flags, startId);
  }

  /* (non-Javadoc)
   * @see android.app.Service#onUnbind(android.content.Intent)
   */
  @Override
  public boolean onUnbind(Intent intent) {
    this.delegate.onUnbind(intent);
    // Returning false means onRebind is not called when clients bind again.
    return false;
  }

}

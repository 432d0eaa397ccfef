package alretor.andsmb;

import services.ListenerService;

import unnamed.DebugLog;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.ServiceState;
import unnamed.ServiceStateListener;
import transfer.TransferServiceDelegate;

/**
 * Bound transfer service. All transfer work, listeners and status are forwarded to a
 * TransferServiceDelegate.
 */
public class SMBTransferService extends ListenerService {

  /**
   * The tag.
   */
  private static final String TAG=SMBTransferService.class.getName();

  /**
   * The service has already been called once ?
   */

  private boolean started=false;

  /**
   * Binder object for clients of this service.
   */
  protected IBinder binder= new LocalBinder();

  /**
   * The delegate
   */
  private TransferServiceDelegate delegate=null;
  
  /**
   * Create the service.
   */
  public SMBTransferService() {
    super(TAG);
    // The delegate is built in the constructor, so it exists before onCreate and onBind run.
    delegate=new TransferServiceDelegate(this); 
  }
  
  /* (non-Javadoc)
   * @see services.ListenerService#getActivityClass()
   */
  @Override
  public Class getActivityClass(){
    // Falls back to SMBTransferActivity when the delegate has no activity class set.
    Class activityClass=this.delegate.getActivityClass();
    if(activityClass!=null){
      return activityClass;
    } else {
      return SMBTransferActivity.class;
    }
  }
  
  /* (non-Javadoc)
   * @see services.ListenerService#handleIntent(android.content.Intent)
   */
  @Override
  public void handleIntent(Intent intent){
    this.delegate.handleIntent(intent);
  }

  /**
   * Add a listener.
   * 
   * @param listener
   */
  public void addListener(ServiceStateListener listener) {
    this.delegate.addListener(listener);
  }

  /**
   * @return status
   */
  public ServiceState getStatus() {
    return this.delegate.getStatus();
  }
  
  /**
   * Remove a listener.
   * 
   * @param listener
   */
  public void removeListener(ServiceStateListener listener) {
    this.delegate.removeListener(listener);
  }
  
  /**
   * Defines an activity class.
   * 
   * @param activityClass
   */
  public void setActivityClass(Class activityClass) {
    this.delegate.setActivityClass(activityClass);
  }

  /**
   * Our Binder class.
   */
  public class LocalBinder extends Binder {
    /**
     * @return this service.
     */
    public SMBTransferService getService() {
      // Hands out the service object itself, so binding through this binder works only within the
      // same process.
      return SMBTransferService.this;
    }
  }

  /* (non-Javadoc)
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(Intent intent) {
    DebugLog.debug(TAG, "onBind: "+this);
    return binder;
  }

  @Override
  public void onCreate() {
    // The delegate is set up before the parent's onCreate runs.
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
    // From the second start on, the parent's onStartCommand runs an extra time here, before the
    // delegate, and its result is discarded.
    if(started){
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
    // Returning false means onRebind is never called. Later binds go through onBind again.
    return false;
  }

}

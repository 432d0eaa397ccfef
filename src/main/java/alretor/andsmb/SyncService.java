/*
 * Sync service that clients bind to or start, with every lifecycle call, intent and listener
 * registration forwarded to a SyncServiceDelegate built around itself. The static enqueueSync
 * hands work to SyncServiceDelegate under a class-wide lock, and four public constants define
 * action names. Clients in the same process get the instance through LocalBinder, then call
 * addListener, removeListener or setActivityClass on it.
 */
package alretor.andsmb;

import services.ListenerService;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import unnamed.ServiceState;
import unnamed.SyncEventListener;
import transfer.SyncServiceDelegate;
import unnamed.DebugLog;

public class SyncService extends ListenerService {

  /**
   * The tag.
   */
  private static final String TAG=SyncService.class.getName();

  /**
   * Each name is prefixed with the fully qualified class name, for example
   * alretor.andsmb.SyncService.action.SYNC_STARTED.
   */
  public static final String ACTION_SYNC_STARTED=SyncService.class.getName()+".action.SYNC_STARTED";
  public static final String ACTION_SYNC_STOPPED=SyncService.class.getName()+".action.SYNC_STOPPED";
  public static final String ACTION_SYNC_FAILED=SyncService.class.getName()+".action.SYNC_FAILED";
  public static final String ACTION_SYNC_CONFIGURATION=SyncService.class.getName()+".action.SYNC_CONFIGURATION";
  
  
  /**
   * Binder object for clients of this service.
   */
  private IBinder binder= new LocalBinder();

  /**
   * The delegate
   */
  private SyncServiceDelegate delegate=null;
  
  /**
   * Enqueue sync process.
   * @param intent
   * @param aliases
   * @param schedule
   */
  public static void enqueueSync(Intent intent, List<String> aliases, boolean schedule){
    // Locks on the SyncService class object, so concurrent calls from different threads enqueue
    // one at a time.
    synchronized (SyncService.class) {
      SyncServiceDelegate.enqueueSync(intent, aliases, schedule);
    }
  }
  
  /**
   * Create the service.
   */
  public SyncService() {
    super(TAG);
    delegate=new SyncServiceDelegate(this); 
  }

  /* (non-Javadoc)
   * @see services.ListenerService#getActivityClass()
   */
  @Override
  public Class getActivityClass(){
    Class activityClass=this.delegate.getActivityClass();
    // Falls back to SMBTransferActivity when the delegate returns null.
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
  public void addListener(SyncEventListener listener) {
    this.delegate.addSyncListener(listener);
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
  public void removeListener(SyncEventListener listener) {
    this.delegate.removeSyncListener(listener);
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
    public SyncService getService() {
      // Returns the live service object, so this works only for clients in the same process.
      return SyncService.this;
    }
  }

  /* (non-Javadoc)
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(Intent intent) {
    DebugLog.debug(TAG, "onBind");
    return binder;
  }

  @Override
  public void onCreate() {
    // Here the superclass is created before the delegate, the reverse of the transfer services.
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
    // There is no started flag here: each start is forwarded once to the delegate, then super's
    // result is returned.
    this.delegate.onStartCommand(intent, flags, startId);
    return super.onStartCommand(intent, flags, startId);
  }
  
}

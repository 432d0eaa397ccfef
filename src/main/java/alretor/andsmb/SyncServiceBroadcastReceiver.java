/*
 * Takes the alarm's broadcast, sets SyncServiceBackground as the component of that same intent,
 * extras included, and enqueues it through enqueueSyncWork.
 */
package alretor.andsmb;

import unnamed.DebugLog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SyncServiceBroadcastReceiver extends BroadcastReceiver {

  /**
   * The tag.
   */
  private static final String TAG=SyncServiceBroadcastReceiver.class.getName();
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    DebugLog.debug(TAG, "onReceive");
    SyncServiceBackground.enqueueSyncWork(context,intent.setComponent(new ComponentName(context.getPackageName(),SyncServiceBackground.class.getName())));
    
  }

}

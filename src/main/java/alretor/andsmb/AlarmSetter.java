/*
 * Schedules or cancels a repeating wall-clock alarm that broadcasts to
 * SyncServiceBroadcastReceiver every 30 minutes. onReceive acts only on a boot-completed broadcast
 * or on an intent with a non-empty syncenabled extra. It builds one PendingIntent and then either
 * sets the alarm with it or cancels it, depending on that extra and the stored sync setting. On
 * boot, nothing is set when countScheduledAliases returns 0.
 */
package alretor.andsmb;

import util.AppSettings;
import unnamed.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ConnectionSettings;

public class AlarmSetter extends BroadcastReceiver {

  private static final String TAG=AlarmSetter.class.getName();
  /**
   * 
   * @param context
   * @return current count of scheduled aliases.
   */
  private int countScheduledAliases(Context context){
    synchronized (this) { 
      ConnectionSettings preferenceActivity=new ConnectionSettings();
      SharedPreferences properties=context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
      List<String> aliases=preferenceActivity.profileIds(properties, context, true);
      DebugLog.info(TAG,"Scheduled aliases: "+aliases);
      // A null list and an empty list both count as 0.
      return (aliases!=null && !aliases.isEmpty())?aliases.size():0;
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String autoSync=intent.getStringExtra("syncenabled");
    // Full schedule on BOOT_COMPLETED or when a syncenabled extra is given
    boolean isFullScheduleReboot=(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()));
    // Any non-empty value counts here, including "false", which later leads to the cancel branch.
    boolean isFullSchedule=(autoSync!=null && autoSync.length()>0);
    if(isFullScheduleReboot || isFullSchedule){
      String action=intent.getAction();
      if(action==null){
        action="UPON_REQUEST";
      }
      DebugLog.info(TAG,action+" ("+this+") ("+Thread.currentThread()+") ("+intent+")");
      Intent serviceIntent = new Intent();
      serviceIntent.putExtra("syncall", "true");
      serviceIntent.putExtra("syncschedule", "true");
      serviceIntent.setClass(context, SyncServiceBroadcastReceiver.class);
      PendingIntent pi=null;
      // Android 12 and later reject a PendingIntent without a mutability flag. Both branches use
      // the same component, request code 0 and no action, so cancel matches an alarm set earlier.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        pi=PendingIntent.getBroadcast(context, 0,
            serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
      } else {
        pi=PendingIntent.getBroadcast(context, 0,
            serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }
      AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

      // Read from preferences whether sync is enabled
      boolean syncenabled = new AppSettings(null).isSyncEnabled(context,true);
      if((autoSync==null || !"false".equalsIgnoreCase(autoSync)) && syncenabled){
        int intervalSec = 1800; // 30 minutes
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Start on the next 30 minutes boundary
        long startTime = currentTime-(currentTime%(intervalSec*1000))+intervalSec*1000;
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
          // Do nothing if no alias is defined
          if( countScheduledAliases(context) == 0 ){
            return; 
          }
          // On boot, a boundary less than 5 minutes away moves 5 minutes later: at 10:27:00,
          // 10:30:00 becomes 10:35:00, then 10:35:10 after the 10 s below.
          if(currentTime+(5*60*1000)>startTime) {
            // Add 5 minutes 
            startTime=startTime+(5*60*1000);
          }
        }
        // Add 10 s to check if date is really passed
        startTime=startTime+(10*1000);
        DebugLog.info(TAG, "Repeating alarm sets at "+new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss Z", Locale.US).format(new Date(startTime))+" for every "+intervalSec+" seconds");
        // RTC alarms do not wake the device, and setting one with an equal PendingIntent replaces
        // the earlier alarm.
        am.setRepeating(AlarmManager.RTC, startTime, intervalSec * 1000, pi);
      } else {
        DebugLog.info(TAG, "Repeating alarm cancelled, sync: "+autoSync+"/"+syncenabled);
        am.cancel(pi);
      }  
    }   
  }

}

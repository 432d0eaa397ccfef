package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for WorkManager's package-private ConstraintProxy receivers (androidx.work.impl.background.systemalarm),
 * which code outside that package cannot name. Used only by DispatchRunnable kind 0 (library). They do nothing.
 */
public abstract class ConstraintProxy extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}

    public static class BatteryNotLowProxy extends ConstraintProxy {}

    public static class BatteryChargingProxy extends ConstraintProxy {}

    public static class StorageNotLowProxy extends ConstraintProxy {}

    public static class NetworkStateProxy extends ConstraintProxy {}
}

package util;

import android.content.Context;

import unnamed.ConnectionSettings;

/**
 * Application-wide settings of the older sync path.
 */
public class AppSettings {
    /**
     * @param source unused settings source (the older code passes null)
     */
    public AppSettings(Object source) {
    }

    /**
     * True when at least one connection has a sync schedule: the older 30-minute alarm runs only
     * then.
     * @param context caller
     * @param bypassDirectoriesCheck true to count connections whose sync folders are not set
     * @return whether scheduled sync is on
     */
    public boolean isSyncEnabled(Context context, boolean bypassDirectoriesCheck) {
        return !new ConnectionSettings().profileIds(context.getSharedPreferences("andsmb", Context.MODE_PRIVATE), context, bypassDirectoriesCheck).isEmpty();
    }
}

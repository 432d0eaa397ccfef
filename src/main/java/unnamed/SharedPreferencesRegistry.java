/*
 * Installs change watchers on a configurable set of SharedPreferences files when a debug flag
 * enables it. registerPreferences parses the watched-preferences flag into a map and registers at
 * most one PreferenceWatcher per file name, recorded in registry. Each enabled call also appends a
 * WatchedPreferences snapshot of the parsed map. Both collections are changed only while holding
 * this object's monitor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public final class SharedPreferencesRegistry {
    public final HashMap registry = new HashMap();
    public final ArrayList snapshots = new ArrayList();
    public final Context context;

    public SharedPreferencesRegistry(Context context) {
        this.context = context;
    }

    public final void registerPreferences() {
        DebugFlags debugFlags = DebugFlags.instance;
        if (!((Boolean) debugFlags.flags.get(FlagKeys.PREFERENCE_WATCH_ENABLED)).booleanValue()) {
            return;
        }
        AdUtils adUtils = AdServices.instance.utils;
        final HashMap map = AdUtils.parseKeyMap((String) debugFlags.flags.get(FlagKeys.WATCHED_PREFERENCES));
        for (final String str : (Set<String>) map.keySet()) {
            synchronized (this) {
                // The check under the lock keeps a repeated call from adding a second watcher for
                // the same name. For example, two calls with the same flag register each file once
                // but add two snapshots.
                if (!this.registry.containsKey(str)) {
                    SharedPreferences preferences;
                    // The name __default__ selects the app's default preferences. Any other key
                    // opens a named file with mode 0, which is MODE_PRIVATE.
                    if (Objects.equals(str, "__default__")) {
                        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
                    } else {
                        preferences = this.context.getSharedPreferences(str, 0);
                    }
                    PreferenceWatcher watcher = new PreferenceWatcher(this, str);
                    // Keeping the watcher in registry holds a strong reference to it, which
                    // matters because SharedPreferences keeps its change listeners only weakly.
                    this.registry.put(str, watcher);
                    preferences.registerOnSharedPreferenceChangeListener(watcher);
                }
            }
        }
        final WatchedPreferences snapshot = new WatchedPreferences(map);
        synchronized (this) {
            this.snapshots.add(snapshot);
        }
    }
}

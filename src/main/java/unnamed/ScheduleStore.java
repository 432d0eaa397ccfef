package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The scheduler's own preferences: the {@link ProfileSyncState} record of each profile (one JSON
 * value per profile, listed in profile id order) and the scheduler's markers
 * (modern.scheduler.armedProfileId, modern.scheduler.restore.*). Only SyncCoordinator's lease
 * methods hold {@link SyncCoordinator#lock} around their updates; the workers, receivers and
 * scheduler read, change and save a record without it.
 */
public final class ScheduleStore {
    private static final String TAG = "ScheduleStore";
    private static final String STATE_PREFIX = "modern.scheduler.state.";
    public final int kind;
    /** The SharedPreferences "andsmb.modern.scheduler". */
    public Object preferences;

    public ScheduleStore(int kind, Context context) {
        this.kind = kind;
        this.preferences = context.getApplicationContext().getSharedPreferences("andsmb.modern.scheduler", Context.MODE_PRIVATE);
    }

    /**
     * @return the record of profileId, or null when none is stored
     */
    public ProfileSyncState getState(String profileId) {
        String json = ((SharedPreferences) preferences).getString(STATE_PREFIX + profileId, null);
        try {
            return json == null ? null : ProfileSyncState.fromJson(json);
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable state of profile " + profileId, e);
            return null;
        }
    }

    /**
     * Stores the record under its profile id (synchronously).
     */
    public void save(ProfileSyncState state) {
        ((SharedPreferences) preferences).edit().putString(STATE_PREFIX + state.profileId, state.toJson()).commit();
    }

    /**
     * @return every stored record, in profile id order
     */
    public ArrayList<ProfileSyncState> listProfiles() {
        TreeMap<String, Object> sorted = new TreeMap<String, Object>(((SharedPreferences) preferences).getAll());
        ArrayList<ProfileSyncState> states = new ArrayList<ProfileSyncState>();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (entry.getKey().startsWith(STATE_PREFIX)) {
                ProfileSyncState state = getState(entry.getKey().substring(STATE_PREFIX.length()));
                if (state != null) {
                    states.add(state);
                }
            }
        }
        return states;
    }
}

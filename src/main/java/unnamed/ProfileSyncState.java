package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The stored scheduling record of one sync profile (connection): its schedule, the arm marker,
 * the run lease and the outcome of the last run. Built with {@link SyncStateBuilder}; saved by
 * {@link ScheduleStore}. Timestamps are milliseconds, -1 meaning none.
 */
public class ProfileSyncState {
    public String profileId;
    public boolean enabled = false;
    /** Schedule interval in ms. */
    public long scheduleKind = -1L;
    public ExecutionPolicy executionPolicy = ExecutionPolicy.STANDARD_BEST_EFFORT;
    public boolean scheduleWindow = false;
    public boolean expedited = false;
    public long nextRunAt = -1L;
    public boolean scheduleConstraints = false;
    public PendingReason pendingReason = PendingReason.NONE;
    public long armedAt = -1L;
    public String schedulingMode = null;
    public long lastRunAt = -1L;
    /** Status text of the last run (STARTED, SUCCESS, FAILURE: ..., ENQUEUED:...). */
    public String state = null;
    public boolean timedOut = false;
    public long elapsedMs = -1L;
    public long startedAt = -1L;
    public long executionStartedAt = -1L;
    public long finishedAt = -1L;
    public long lastTriggerAt = -1L;
    public SyncTrigger lastTriggerSource = SyncTrigger.NONE;
    public long lastSafetyCheckAt = -1L;
    public boolean leaseActive = false;
    public String leaseOwner = null;
    public long leaseStartedAt = -1L;
    public long lastRunStartedAt = -1L;
    public long lastRunFinishedAt = -1L;
    public long lastSuccessAt = -1L;
    public long lastFailureAt = -1L;
    public String lastFailureMessage = null;
    public SyncTrigger lastTrigger = SyncTrigger.NONE;

    /**
     * Copies every field of from into to.
     */
    public static void copy(ProfileSyncState from, ProfileSyncState to) {
        try {
            for (Field field : ProfileSyncState.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(to, field.get(from));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The record as JSON (enums by name, nulls left out).
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : ProfileSyncState.class.getFields()) {
                Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(this);
                if (value != null) {
                    json.put(field.getName(), value instanceof Enum ? ((Enum) value).name() : value);
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Reads a record written by {@link #toJson()}; fields it lacks keep their defaults.
     */
    public static ProfileSyncState fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        ProfileSyncState state = new ProfileSyncState();
        try {
            for (Field field : ProfileSyncState.class.getFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                    continue;
                }
                Class type = field.getType();
                if (type == long.class) {
                    field.setLong(state, json.getLong(name));
                } else if (type == boolean.class) {
                    field.setBoolean(state, json.getBoolean(name));
                } else if (type.isEnum()) {
                    field.set(state, Enum.valueOf(type, json.getString(name)));
                } else {
                    field.set(state, json.getString(name));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return state;
    }
}

/*
 * Holds three untyped fields (context, preferences, store) whose meaning is set by whichever
 * constructor built the instance, and each method casts them to its own types. The scheduling path
 * works with a Context, a SharedPreferences and a ScheduleStore. getSchedules and buildSchedule
 * turn each configured profile into a ProfileSchedule, and findEarliest picks the alarm target.
 * rescheduleAlarm arms one AlarmManager one-shot, saves every profile's state and stores the armed
 * id under "modern.scheduler.armedProfileId", which cancelArmedAlarm later reads and clears. Other
 * methods reuse the same fields for key building, caption tracks, extractor sniffing, ad callbacks
 * and pool statistics, so calling a method on an instance built for another role fails its casts.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.EOFException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.model.WorkSpec;

import alretor.andsmb.modern.ModernScheduledSyncWorker;
import alretor.andsmb.modern.ModernSyncAlarmReceiver;
import alretor.andsmb.modern.ModernSyncSafetyWorker;

public final class ModernSyncScheduler implements oj0, hq, jq, lq {
    /**
     * Unique work names that also serve as tags. KEEP in the enqueue calls makes repeated requests
     * under one name collapse into the already queued work.
     */
    private static final String WORK_SAFETY = "alretor.andsmb.modern.work.SAFETY";
    private static final String WORK_SCHEDULED_SYNC = "alretor.andsmb.modern.work.SCHEDULED_SYNC";
    private static final String TAG = "unnamed.ModernSyncScheduler";
    /**
     * Written only inside getInstance while the class lock is held.
     */
    public static ModernSyncScheduler instance;

    /**
     * Returns the process-wide instance, creating it on first call.
     */
    public static ModernSyncScheduler getInstance(Context context) {
        ModernSyncScheduler current;
        synchronized (ModernSyncScheduler.class) {
            current = instance;
            if (current == null) {
                Context appContext = context.getApplicationContext();
                // A lite client is built only when this value is in (0, 254730000]; outside that
                // range, preferences stays null and setAdapterCreator falls back to its argument.
                long clientVersion = (Long) t81.b.A();
                nq1 client = null;
                if (clientVersion > 0L && clientVersion <= 254730000L) {
                    try {
                        // Loads the named class through the app's class loader, calls its Context
                        // constructor, and wraps the result as an IBinder. Any listed reflection
                        // or cast failure is only logged, and the instance is still created with a
                        // null client.
                        client = yp1.asInterface((IBinder) appContext.getClassLoader().loadClass("com.google.android.gms.ads.internal.client.LiteSdkInfo").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{appContext}));
                    } catch (ClassCastException | ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                        int level = l12.b;
                        l12.g("Failed to retrieve lite SDK info.", e);
                    }
                }
                // Gives store, context and preferences exactly the AtomicReference, app Context
                // and nullable client layout that setAdapterCreator casts back.
                ModernSyncScheduler created = new ModernSyncScheduler();
                created.store = new AtomicReference();
                created.context = appContext;
                created.preferences = client;
                instance = created;
                return created;
            }
        }
        // Later calls return the cached instance and ignore their context argument.
        return current;
    }


    /**
     * Under the scheduling constructor these hold the application Context, the SharedPreferences
     * read by ConnectionSettings, and the ScheduleStore. Other constructors put unrelated objects
     * here.
     */
    public Object context;
    public Object preferences;
    public Object store;

    /**
     * Throws any Throwable, checked or not, without declaring it. It never returns, and its return
     * type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * createCaptionTracks expects this layout: the formats in context, an output slot per format
     * in preferences, and the c23 object in store, which consumeUserData forwards to.
     */
    public ModernSyncScheduler(List measurementEndpoints) {
        this.context = measurementEndpoints;
        // The array length fixes how many tracks createCaptionTracks creates: one per format in
        // the list.
        this.preferences = new yn0[measurementEndpoints.size()];
        c23 queue = new c23(new AdHolder2(10, this));
        this.store = queue;
        queue.b(3);
    }

    /**
     * Returns the profile with the soonest {@link ProfileSchedule#nextRunAt}, using
     * {@link ProfileSchedule#profileId} as a lexicographic tie-breaker so that
     * the arm target is deterministic when two profiles share the same due timestamp.
     *
     * @return the earliest-due schedule, or {@code null} when {@code schedules} is empty
     */
    public static ProfileSchedule findEarliest(List schedules) {
        if (schedules.isEmpty()) {
            return null;
        }
        ProfileSchedule earliest = (ProfileSchedule) schedules.get(0);
        for (int i = 1; i < schedules.size(); i++) {
            ProfileSchedule candidate = (ProfileSchedule) schedules.get(i);
            // Scans linearly, so the input needs no order. For example, with entries (nextRunAt
            // 5000, "b") and (5000, "a"), the tie goes to "a" because "a".compareTo("b") is
            // negative.
            if (candidate.nextRunAt < earliest.nextRunAt || (candidate.nextRunAt == earliest.nextRunAt && candidate.profileId.compareTo(earliest.profileId) < 0)) {
                earliest = candidate;
            }
        }
        return earliest;
    }

    public k23 buildCmacKey() {
        // Expects parameters in context, key bytes in preferences and an optional Integer ID in
        // store. Either object being null reaches the final failure message.
        m23 parameters = (m23) this.context;
        if (parameters != null) {
            l11 keyBytes = (l11) this.preferences;
            if (keyBytes != null) {
                // The parameters' size must equal the key byte count; for example, 16 and 16
                // passes, while 16 against 32 bytes reports "Key size mismatch".
                if (parameters.a == ((s93) keyBytes.Y).a.length) {
                    // Whether an ID is present must match the parameters' a() requirement in both
                    // directions. Each mismatch reports through HexLogger.securityFailure and
                    // returns null.
                    if (parameters.a() && (Integer) this.store == null) {
                        HexLogger.securityFailure("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((m23) this.context).a() && (Integer) this.store != null) {
                        HexLogger.securityFailure("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    // Picks the output prefix by variant: r2 gets the fixed o13.a, q2 and p2 get
                    // o13.a(id), o2 gets o13.b(id), and any other value is reported as unknown.
                    vy2 variant = ((m23) this.context).c;
                    s93 prefix;
                    if (variant == vy2.r2) {
                        prefix = o13.a;
                    } else if (variant != vy2.q2 && variant != vy2.p2) {
                        if (variant != vy2.o2) {
                            AssertUtil.illegalState("Unknown AesCmacParametersParameters.Variant: ".concat(String.valueOf(variant)));
                            return null;
                        }
                        prefix = o13.b((Integer) this.store);
                    } else {
                        prefix = o13.a((Integer) this.store);
                    }
                    return new k23((m23) this.context, (l11) this.preferences, prefix, (Integer) this.store);
                }
                HexLogger.securityFailure("Key size mismatch");
                return null;
            }
        }
        HexLogger.securityFailure("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Everything thrown inside, including the checked GeneralSecurityException, passes out through
     * rethrow, so the method declares no checked exception.
     */
    public z73 buildRsaPkcs1Key() {
        try {
            if ((x73) this.context != null) {
                BigInteger modulus = (BigInteger) this.preferences;
                if (modulus != null) {
                    // The modulus' bit length must equal the parameters' expected size; for
                    // example, a 2048-bit modulus against parameters of 3072 throws before any ID
                    // check.
                    int bitLength = modulus.bitLength();
                    x73 parameters = (x73) this.context;
                    int expectedBits = parameters.a;
                    if (bitLength != expectedBits) {
                        // 56 is the combined length of the two fixed message pieces, so for 2048
                        // and 3072 the builder gets exactly 4 + 56 + 4 = 64 chars.
                        int capacity = String.valueOf(bitLength).length() + 56 + String.valueOf(expectedBits).length();
                        String message = StringHelper.appendIntPair(new StringBuilder(capacity), "Got modulus size ", bitLength,
                                ", but parameters requires modulus size ", expectedBits);
                        throw new GeneralSecurityException(message);
                    }
                    if (parameters.a() && (Integer) this.store == null) {
                        HexLogger.securityFailure("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((x73) this.context).a() && (Integer) this.store != null) {
                        HexLogger.securityFailure("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    // Variant e gets the fixed o13.a prefix, d and c get o13.a(id), b gets
                    // o13.b(id), and anything else is reported as unknown.
                    w73 variant = ((x73) this.context).c;
                    s93 prefix;
                    if (variant == w73.e) {
                        prefix = o13.a;
                    } else if (variant != w73.d && variant != w73.c) {
                        if (variant != w73.b) {
                            AssertUtil.illegalState("Unknown RsaSsaPkcs1Parameters.Variant: ".concat(String.valueOf(variant)));
                            return null;
                        }
                        prefix = o13.b((Integer) this.store);
                    } else {
                        prefix = o13.a((Integer) this.store);
                    }
                    return new z73((x73) this.context, (BigInteger) this.preferences, prefix, (Integer) this.store);
                }
                HexLogger.securityFailure("Cannot build without modulus");
                return null;
            }
            HexLogger.securityFailure("Cannot build without parameters");
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Arms the AlarmManager one-shot for the earliest due profile and records the
     * schedule state of every configured profile.
     */
    public void rescheduleAlarm(long currentTimeMillis, boolean exactAlarmAvailable, boolean directoriesExist) {
        Log.i(TAG, "SCHED_TRACE scheduler rescheduleAfterStateChange now=" + TimeFormat.format(currentTimeMillis) + " exactAlarmAvailable=" + exactAlarmAvailable);
        Log.i(TAG, "SCHED_TRACE scheduler scheduleNextOneShot evaluating now=" + TimeFormat.format(currentTimeMillis) + " exactAlarmAvailable=" + exactAlarmAvailable + " bypassDirectoriesCheck=" + directoriesExist);
        // directoriesExist is passed as getSchedules' bypassDirectoriesCheck argument, which
        // decides which profiles ConnectionSettings lists.
        List schedules = getSchedules(currentTimeMillis, directoriesExist, exactAlarmAvailable);
        Log.i(TAG, "SCHED_TRACE scheduler configured profiles count=" + schedules.size());
        ProfileSchedule earliest = findEarliest(schedules);
        // With no schedulable profile, the alarm is cancelled and every stored state counts as
        // stale, because the active set is empty.
        if (earliest == null) {
            Log.i(TAG, "SCHED_TRACE scheduler no enabled profiles; clearing modern alarm state.");
            cancelArmedAlarm();
            removeStaleProfiles(Collections.EMPTY_SET);
            return;
        }
        long nextRun = earliest.nextRunAt;
        String targetId = earliest.profileId;
        // createAlarmIntent always uses the same request code, and extras are not part of
        // PendingIntent identity. This cancel therefore removes any alarm armed earlier, whatever
        // profile it carried.
        PendingIntent pendingIntent = createAlarmIntent(targetId);
        AlarmManager alarmManager = (AlarmManager) ((Context) this.context).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            AssertUtil.illegalState("AlarmManager is unavailable.");
            return;
        }
        alarmManager.cancel(pendingIntent);
        // The one-shot is armed inexact even when exactAlarmAvailable is true. The records below
        // store expedited false and inexact_fallback to match.
        alarmManager.setAndAllowWhileIdle(0, nextRun, pendingIntent);
        Log.i(TAG, "SCHED_TRACE scheduler AlarmManager one-shot armed profile=" + targetId + " nextRunAt=" + TimeFormat.format(nextRun) + " intervalMillis=" + earliest.scheduleKind + " alarmSchedulingMode=inexact_fallback exactAlarmAvailable=" + exactAlarmAvailable);
        ScheduleStore scheduleStore = (ScheduleStore) this.store;
        HashSet profileIds = new HashSet();
        // Rewrites every listed profile. Only the target gets armedAt = now and a scheduling mode;
        // all others get -1 and null, so at most one stored state looks armed.
        for (Object item : schedules) {
            ProfileSchedule schedule = (ProfileSchedule) item;
            profileIds.add(schedule.profileId);
            ProfileSyncState state = scheduleStore.getState(schedule.profileId);
            SyncStateBuilder builder = state != null ? new SyncStateBuilder(state) : new SyncStateBuilder(schedule.profileId);
            builder.enabled = true;
            builder.scheduleKind = schedule.scheduleKind;
            builder.executionPolicy = ExecutionPolicy.STANDARD_BEST_EFFORT;
            builder.scheduleWindow = schedule.scheduleWindow;
            builder.expedited = false;
            builder.nextRunAt = schedule.nextRunAt;
            builder.armedAt = schedule.profileId.equals(targetId) ? currentTimeMillis : -1L;
            builder.schedulingMode = schedule.profileId.equals(targetId) ? "inexact_fallback" : null;
            builder.scheduleConstraints = schedule.scheduleConstraints;
            builder.pendingReason = PendingReason.NONE;
            scheduleStore.save(builder.build());
        }
        // Disables stored states for profiles that no longer appear in the list built above.
        removeStaleProfiles(profileIds);
        // commit writes synchronously, so cancelArmedAlarm sees this id right away. A blank target
        // id is rejected only after the states above are saved.
        if (targetId != null && !targetId.trim().isEmpty()) {
            ((SharedPreferences) scheduleStore.preferences).edit().putString("modern.scheduler.armedProfileId", targetId).commit();
            return;
        }
        HexLogger.illegalArgument("profileId must not be empty.");
    }

    /**
     * Creates one track per format slot, in list order, and stores each output back into the
     * preferences array at the same index.
     */
    public void createCaptionTracks(cn0 extractorOutput, bs idGenerator) {
        int i = 0;
        while (true) {
            yn0[] outputs = (yn0[]) this.preferences;
            if (i < outputs.length) {
                // The generator is advanced before each track; its d value names the new track and
                // its f value becomes the format id.
                idGenerator.m();
                idGenerator.n();
                yn0 trackOutput = extractorOutput.z(idGenerator.d, 3);
                nm3 format = (nm3) ((List) this.context).get(i);
                String mimeType = format.o;
                // Only the two closed-caption MIME types are accepted; any other value is passed
                // to if1.F with the formatted message.
                if1.F("application/cea-608".equals(mimeType) || "application/cea-708".equals(mimeType), "Invalid closed caption MIME type provided: %s", mimeType);
                pl3 formatBuilder = new pl3();
                idGenerator.n();
                formatBuilder.a = (String) idGenerator.f;
                // Every track is labelled as carried in an MPEG transport stream, while its sample
                // MIME type comes from the given format.
                formatBuilder.d("video/mp2t");
                formatBuilder.e(mimeType);
                formatBuilder.e = format.e;
                formatBuilder.d = format.d;
                formatBuilder.L = format.M;
                formatBuilder.q = format.r;
                trackOutput.d(new nm3(formatBuilder));
                outputs[i] = trackOutput;
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Enqueues one scheduled-sync job and records its due time, last run and state string on the
     * profile's stored state.
     */
    public void enqueueScheduledSync(String profileId, String triggerSource, long dueAt, long armedAt) {
        String pid = null;
        if (profileId != null) {
            String trimmed = profileId.trim();
            if (trimmed.length() != 0) {
                pid = trimmed;
            }
        }
        if (pid == null) {
            HexLogger.illegalArgument("profileId must not be empty.");
            return;
        }
        // triggerSource is dereferenced without a null check. A blank value becomes "unknown"; for
        // example, " alarm " becomes "alarm", and its REQUEST_SOURCE is then "scheduled".
        String src = triggerSource.trim().isEmpty() ? "unknown" : triggerSource.trim();
        Log.i(TAG, "SCHED_TRACE scheduler enqueueScheduledSyncWork profile=" + pid + " triggerSource=" + src + " dueAt=" + TimeFormat.format(dueAt));
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(ModernScheduledSyncWorker.class);
        HashMap inputMap = new HashMap();
        inputMap.put("alretor.andsmb.modern.extra.SCHEDULED_PROFILE_ID", pid);
        inputMap.put("alretor.andsmb.modern.extra.SCHEDULED_TRIGGER_SOURCE", src);
        // REQUEST_SOURCE is "worker" only when the trimmed source is exactly "worker".
        inputMap.put("alretor.andsmb.modern.extra.REQUEST_SOURCE", !"worker".equals(src) ? "scheduled" : "worker");
        inputMap.put("alretor.andsmb.modern.extra.SCHEDULED_DUE_AT", Long.valueOf(dueAt));
        Data inputData = new Data.Builder().putAll(inputMap).build();
        requestBuilder.setInputData(inputData);
        requestBuilder.addTag(WORK_SCHEDULED_SYNC);
        OneTimeWorkRequest workRequest = requestBuilder.build();
        // The policy text in this log is fixed and does not read the value passed below.
        // Change the two together.
        Log.i(TAG, StringHelper.builderOf("SCHED_TRACE scheduler WorkManager.enqueueUniqueWork name=alretor.andsmb.modern.work.SCHEDULED_SYNC policy=",
                "KEEP", " worker=").append(workRequest.getWorkSpec().workerClassName).toString());
        WorkManager workManager = WorkManager.getInstance((Context) this.context);
        // All profiles share one unique name, so with KEEP, a request made while earlier sync work
        // is still pending or running is dropped. The state save below still runs either way.
        workManager.enqueueUniqueWork(WORK_SCHEDULED_SYNC, ExistingWorkPolicy.KEEP, workRequest);
        ScheduleStore scheduleStore = (ScheduleStore) this.store;
        ProfileSyncState existing = scheduleStore.getState(pid);
        SyncStateBuilder builder = existing != null ? new SyncStateBuilder(existing) : new SyncStateBuilder(pid);
        builder.nextRunAt = dueAt;
        // The armedAt argument is stored as lastRunAt; buildSchedule later takes the larger of
        // this and the settings' lastSync.
        builder.lastRunAt = armedAt;
        // Records the trigger in the state, for example "ENQUEUED:alarm".
        builder.state = "ENQUEUED:" + src;
        scheduleStore.save(builder.build());
    }

    public void enqueueSafetyWorker() {
        // 15 minutes is the smallest periodic interval WorkManager accepts.
        long intervalMinutes = 15L;
        Log.i(TAG, "SCHED_TRACE scheduler requesting WorkManager periodic safety worker intervalMinutes=" + intervalMinutes);
        // The interval and the flex are both intervalMinutes, which is what the log prints.
        PeriodicWorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(ModernSyncSafetyWorker.class, intervalMinutes, TimeUnit.MINUTES);
        requestBuilder.addTag(WORK_SAFETY);
        PeriodicWorkRequest safetyRequest = requestBuilder.build();
        StringBuilder builder = StringHelper.builderOf("SCHED_TRACE scheduler WorkManager.enqueueUniquePeriodicWork name=alretor.andsmb.modern.work.SAFETY policy=",
                "KEEP", " worker=");
        WorkSpec requestSpec = safetyRequest.getWorkSpec();
        Log.i(TAG, builder.append(requestSpec.workerClassName).append(" intervalMillis=").append(requestSpec.intervalDuration).toString());
        WorkManager workManager = WorkManager.getInstance((Context) this.context);
        // KEEP leaves an existing periodic job and its timing untouched, so calling this on every
        // start does not reset the cycle.
        workManager.enqueueUniquePeriodicWork(WORK_SAFETY, ExistingPeriodicWorkPolicy.KEEP, safetyRequest);
    }

    public void cancelArmedAlarm() {
        ScheduleStore scheduleStore = (ScheduleStore) this.store;
        // Refers to the same object as scheduleStore.preferences; it is cast once and reused for
        // the reads and the removal below.
        SharedPreferences preferenceStoreView = (SharedPreferences) scheduleStore.preferences;
        Log.i(TAG, "SCHED_TRACE scheduler cancelling AlarmManager one-shot armedProfileId=" + ((SharedPreferences) scheduleStore.preferences).getString("modern.scheduler.armedProfileId", null));
        AlarmManager alarmManager = (AlarmManager) ((Context) this.context).getSystemService(Context.ALARM_SERVICE);
        // If AlarmManager is missing, the stored armed id and state are left as they were.
        if (alarmManager == null) {
            AssertUtil.illegalState("AlarmManager is unavailable.");
            return;
        }
        // Passing null still matches the armed alarm, because the extra is not part of
        // PendingIntent identity.
        alarmManager.cancel(createAlarmIntent(null));
        String armedProfileId = preferenceStoreView.getString("modern.scheduler.armedProfileId", null);
        // Only the state of the armed profile is cleared; other profiles keep their nextRunAt
        // values.
        if (armedProfileId != null) {
            ProfileSyncState state = scheduleStore.getState(armedProfileId);
            if (state != null) {
                SyncStateBuilder builder = new SyncStateBuilder(state);
                builder.nextRunAt = -1L;
                builder.armedAt = -1L;
                builder.schedulingMode = null;
                scheduleStore.save(builder.build());
            }
        }
        preferenceStoreView.edit().remove("modern.scheduler.armedProfileId").commit();
    }

    /**
     * Callers pass one of the two work-name constants above.
     */
    public void cancelUniqueWork(String workName) {
        Log.i(TAG, "SCHED_TRACE scheduler WorkManager.cancelUniqueWork name=".concat(workName));
        WorkManager.getInstance((Context) this.context).cancelUniqueWork(workName);
    }

    @Override
    public yt2 d(int i, f41 descriptorArray, int[] offsets) {
        // Builds one nj0 per descriptor index, so offsets must have at least descriptorArray.a
        // elements.
        ct2 emptyBuilder = et2.Y;
        cm2.p("initialCapacity", 4);
        Object[] entries = new Object[4];
        int idx = 0;
        int count = 0;
        while (idx < descriptorArray.a) {
            String filename = (String) this.store;
            String program = (String) this.preferences;
            nj0 entry = new nj0(i, descriptorArray, idx, (mj0) this.context, offsets[idx], program, filename);
            int length = entries.length;
            int newCount = count + 1;
            // zs2.d returns the capacity needed for newCount entries, and the array is copied only
            // when that exceeds the current length.
            int capacity = zs2.d(length, newCount);
            if (capacity > length) {
                entries = Arrays.copyOf(entries, capacity);
            }
            entries[count] = entry;
            idx++;
            count = newCount;
        }
        // Only the first count slots are passed on, so any unused capacity is dropped.
        return et2.C(entries, count);
    }

    public qw2 fetchAdInfo(ph1 request, i42 callback, i42 pool, jw2 requestHolder) {
        dk1 executor = (dk1) this.context;
        String key = request.m2;
        cl3 clientHolder = ql3.C.c;
        // Starts from new f42(1) when cl3.e(key) holds for the request key, otherwise from
        // callback.d(request) with an ExecutionException handler. Two steps then run on the
        // executor, and an f42 handler built from rd1 closes the chain.
        return v4.H(v4.J(v4.J(qw2.r(cl3.e(key) ? v4.w(new f42(1)) : v4.H(callback.d(request), ExecutionException.class, fk0.h, executor)),
                fk0.f, executor), requestHolder, executor), f42.class, new rd1(this, pool, request, requestHolder, 4), executor);
    }

    public void notifyAdLoadFailure(p50 error) {
        // Checks that this runs on the main thread before anything is logged or forwarded.
        eb3.k("#008 Must be called on the main UI thread.");
        int errorCode = error.Y;
        String errorMessage = (String) error.Z;
        String errorDomain = (String) error.m2;
        // 71 and 15 are the exact lengths of the three fixed message pieces, so the builder is
        // sized for the whole line.
        l12.d(new StringBuilder(String.valueOf(errorCode).length() + 71 + String.valueOf(errorMessage).length() + 15 + String.valueOf(errorDomain).length()).append("Adapter called onAdFailedToLoad with error. ErrorCode: ").append(errorCode).append(". ErrorMessage: ").append(errorMessage).append(". ErrorDomain: ").append(errorDomain).toString());
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((ge1) this.context).H0(error.f());
        } catch (RemoteException e) {
            l12.l("#007 Could not call remote method.", e);
        }
    }

    /**
     * Returns values from the flag keys in preferences, with empty ones skipped, followed by the
     * fixed default entries in the listed order.
     */
    public ArrayList getExperimentNames() {
        ArrayList experimentNames = new ArrayList();
        ArrayList mediatedKeys = (ArrayList) this.preferences;
        int mediatedLength = mediatedKeys.size();
        int i = 0;
        while (i < mediatedLength) {
            k71 flagKey = (k71) mediatedKeys.get(i);
            i++;
            // Each key is resolved through the shared x01.e.c lookup; null or empty results are
            // left out.
            String value = (String) x01.e.c.a(flagKey);
            if (!TextUtils.isEmpty(value)) {
                experimentNames.add(value);
            }
        }
        ArrayList defaultExperiments = new ArrayList();
        v4.x(defaultExperiments, new ow0("gad:dynamite_module:experiment_id", "", 4));
        v4.x(defaultExperiments, nb.Z);
        v4.x(defaultExperiments, nb.m2);
        v4.x(defaultExperiments, nb.n2);
        v4.x(defaultExperiments, nb.o2);
        v4.x(defaultExperiments, nb.p2);
        v4.x(defaultExperiments, nb.F2);
        v4.x(defaultExperiments, nb.q2);
        v4.x(defaultExperiments, nb.x2);
        v4.x(defaultExperiments, nb.y2);
        v4.x(defaultExperiments, nb.z2);
        v4.x(defaultExperiments, nb.A2);
        v4.x(defaultExperiments, nb.B2);
        v4.x(defaultExperiments, nb.C2);
        v4.x(defaultExperiments, nb.D2);
        v4.x(defaultExperiments, nb.E2);
        v4.x(defaultExperiments, nb.r2);
        v4.x(defaultExperiments, nb.s2);
        v4.x(defaultExperiments, nb.t2);
        v4.x(defaultExperiments, nb.u2);
        v4.x(defaultExperiments, nb.v2);
        v4.x(defaultExperiments, nb.w2);
        experimentNames.addAll(defaultExperiments);
        return experimentNames;
    }

    public ArrayList getExtraExperimentNames() {
        // Builds on getExperimentNames, then appends non-empty values for the keys held in store,
        // then im.n2.
        ArrayList experimentNames = getExperimentNames();
        ArrayList mediatedKeys = (ArrayList) this.store;
        int mediatedLength = mediatedKeys.size();
        int i = 0;
        while (i < mediatedLength) {
            k71 flagKey = (k71) mediatedKeys.get(i);
            i++;
            String value = (String) x01.e.c.a(flagKey);
            if (!TextUtils.isEmpty(value)) {
                experimentNames.add(value);
            }
        }
        ArrayList extraExperiments = new ArrayList();
        v4.x(extraExperiments, im.n2);
        experimentNames.addAll(extraExperiments);
        return experimentNames;
    }

    public void notifyAdFailedDefault() {
        eb3.k("#008 Must be called on the main UI thread.");
        // 44 is the length of the fixed text around the code. The code is always 0, and the same 0
        // is passed to g0 below.
        l12.d(new StringBuilder(String.valueOf(0).length() + 44).append("Adapter called onAdFailedToLoad with error ").append(0).append(".").toString());
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((ge1) this.context).g0(0);
        } catch (RemoteException e) {
            l12.l("#007 Could not call remote method.", e);
        }
    }

    /**
     * Builds a text picture of every pool only when the n71.k7 flag is on. preferences holds the
     * le2 limits, store the jv0 counters and context the pool map.
     */
    public void dumpPoolState() {
        if (!((Boolean) x01.e.c.a(n71.k7)).booleanValue()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        le2 cfg = (le2) this.preferences;
        builder.append(cfg.Z);
        builder.append(" PoolCollection");
        jv0 stats = (jv0) this.store;
        builder.append("\n\tPool does not exist: " + stats.c + "\n\tNew pools created: " + stats.a + "\n\tPools removed: " + stats.b + "\n\tEntries added: " + stats.e + "\n\tNo entries retrieved: " + stats.d + "\n");
        int pIdx = 0;
        ConcurrentHashMap pools = (ConcurrentHashMap) this.context;
        Iterator it = pools.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            pIdx++;
            // Each pool line shows one "[O]" per queued access, then "[ ]" for each free slot up
            // to cfg.n2; for example, with n2 = 4 and 2 accesses, the line is "[O][O][ ][ ]".
            builder.append(pIdx);
            builder.append(". ");
            builder.append(entry.getValue());
            builder.append("#");
            builder.append(((ne2) entry.getKey()).hashCode());
            builder.append("    ");
            int j = 0;
            while (true) {
                ie2 poolEntry = (ie2) entry.getValue();
                poolEntry.a();
                // The size is read after calling a() on each pass, so the count reflects the entry
                // after that call.
                if (j >= poolEntry.a.size()) {
                    break;
                }
                builder.append("[O]");
                j++;
            }
            ie2 currentPool = (ie2) entry.getValue();
            currentPool.a();
            int queueSize = currentPool.a.size();
            for (int slot = queueSize; slot < cfg.n2; slot++) {
                builder.append("[ ]");
            }
            builder.append("\n");
            ue2 timer = ((ie2) entry.getValue()).d;
            builder.append("Created: " + timer.a + " Last accessed: " + timer.c + " Accesses: " + timer.d + "\nEntries retrieved: Valid: " + timer.e + " Stale: " + timer.f);
            builder.append("\n");
        }
        // Adds empty numbered lines for unused pool slots up to cfg.m2; for example, with m2 = 3
        // and one pool, lines "2." and "3." follow.
        for (int idx = pIdx; idx < cfg.m2; idx++) {
            builder.append(idx + 1);
            builder.append(".\n");
        }
        String dump = builder.toString();
        int level = l12.b;
        l12.d(dump);
    }

    /**
     * Holds the instance lock for the whole update, the report and the dump, so counters and delta
     * flags change as one unit.
     */
    public void recordCacheAccess(ne2 poolKey, me2 poolAccess) {
        synchronized (this) {
            ConcurrentHashMap pools = (ConcurrentHashMap) this.context;
            ie2 poolEntry = (ie2) pools.get(poolKey);
            poolAccess.d = System.currentTimeMillis();
            if (poolEntry == null) {
                le2 cfg = (le2) this.preferences;
                // A new pool gets cfg.n2 access slots and cfg.o2 scaled by 1000.
                poolEntry = new ie2(cfg.n2, cfg.o2 * 1000);
                // Eviction happens only when the map already holds cfg.m2 pools, so the new pool
                // replaces an old one rather than growing the map.
                if (pools.size() == cfg.m2) {
                    int policy = cfg.s2;
                    ne2 evictKey = null;
                    // Policy 0 throws a NullPointerException. Values 1 to 3 evict the pool with
                    // the smallest d.a, d.c or d.d, which dumpPoolState prints as Created, Last
                    // accessed and Accesses.
                    if (policy == 0) {
                        throw null;
                    }
                    long minVal = Long.MAX_VALUE;
                    switch (policy) {
                        case 1:
                            for (Map.Entry e : (Set<Map.Entry>) pools.entrySet()) {
                                if (((ie2) e.getValue()).d.a < minVal) {
                                    minVal = ((ie2) e.getValue()).d.a;
                                    evictKey = (ne2) e.getKey();
                                }
                            }
                            if (evictKey != null) {
                                pools.remove(evictKey);
                            }
                            break;
                        case 2:
                            for (Map.Entry e : (Set<Map.Entry>) pools.entrySet()) {
                                if (((ie2) e.getValue()).d.c < minVal) {
                                    minVal = ((ie2) e.getValue()).d.c;
                                    evictKey = (ne2) e.getKey();
                                }
                            }
                            if (evictKey != null) {
                                pools.remove(evictKey);
                            }
                            break;
                        case 3:
                            int minCount = Integer.MAX_VALUE;
                            for (Map.Entry e : (Set<Map.Entry>) pools.entrySet()) {
                                if (((ie2) e.getValue()).d.d < minCount) {
                                    minCount = ((ie2) e.getValue()).d.d;
                                    evictKey = (ne2) e.getKey();
                                }
                            }
                            if (evictKey != null) {
                                pools.remove(evictKey);
                            }
                            break;
                    }
                    // The removal counter and the evicted flag are set even when the policy
                    // matched no case and nothing was removed.
                    jv0 stats = (jv0) this.store;
                    stats.b += 1;
                    ((je2) stats.f).Y = true;
                }
                pools.put(poolKey, poolEntry);
                jv0 stats = (jv0) this.store;
                stats.a += 1;
                ((je2) stats.f).X = true;
            }

            // Record access into the entry's timer and access queue.
            ue2 timer = poolEntry.d;
            timer.c = System.currentTimeMillis();
            timer.d++;
            poolEntry.a();
            LinkedList accesses = poolEntry.a;
            // Once a pool's queue holds b accesses, later accesses are not queued, although the
            // access counts above still rise.
            if (accesses.size() != poolEntry.b) {
                accesses.add(poolAccess);
            }

            jv0 poolStats = (jv0) this.store;
            poolStats.e += 1;

            // Capture delta snapshots and reset holders.
            je2 holder = (je2) poolStats.f;
            // Clones the flags and then clears them, so each report carries only the add and evict
            // events since the previous call. The te2 state below is handled the same way.
            je2 freshPoolStats = holder.clone();
            holder.X = false;
            holder.Y = false;

            te2 currentState = poolEntry.d.b;
            te2 freshState = currentState.clone();
            currentState.X = false;
            currentState.Y = 0;

            // Build and report the stats message.
            fb3 rootBuilder = k61.A();
            fb3 poolStatsBuilder = e61.B();
            poolStatsBuilder.b();
            ((e61) poolStatsBuilder.Y).C();
            fb3 entryStatsBuilder = j61.B();
            boolean added = freshPoolStats.X;
            entryStatsBuilder.b();
            ((j61) entryStatsBuilder.Y).C(added);
            boolean evicted = freshPoolStats.Y;
            entryStatsBuilder.b();
            ((j61) entryStatsBuilder.Y).D(evicted);
            int count = freshState.Y;
            entryStatsBuilder.b();
            ((j61) entryStatsBuilder.Y).A(count);
            poolStatsBuilder.b();
            ((e61) poolStatsBuilder.Y).A((j61) entryStatsBuilder.c());
            rootBuilder.b();
            ((k61) rootBuilder.Y).B((e61) poolStatsBuilder.c());
            k61 statsEvent = (k61) rootBuilder.c();
            // The built message goes out through the access object's own sink, not through any
            // field of this instance.
            poolAccess.a.a().f.f0(statsEvent);

            // Log the pool state.
            dumpPoolState();
        }
    }

    public void notifyAdLoadFailureAlt(p50 error) {
        // Must run on the main thread; this behaves exactly like notifyAdLoadFailure, forwarding
        // error.f() to H0.
        eb3.k("#008 Must be called on the main UI thread.");
        int errorCode = error.Y;
        String errorMessage = (String) error.Z;
        String errorDomain = (String) error.m2;
        l12.d(new StringBuilder(String.valueOf(errorCode).length() + 71 + String.valueOf(errorMessage).length() + 15 + String.valueOf(errorDomain).length()).append("Adapter called onAdFailedToLoad with error. ErrorCode: ").append(errorCode).append(". ErrorMessage: ").append(errorMessage).append(". ErrorDomain: ").append(errorDomain).toString());
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((ge1) this.context).H0(error.f());
        } catch (RemoteException e) {
            l12.l("#007 Could not call remote method.", e);
        }
    }

    public void notifyAdLoadFailureSecond(p50 error) {
        // Same checks, log line and H0 forwarding as notifyAdLoadFailure.
        eb3.k("#008 Must be called on the main UI thread.");
        int errorCode = error.Y;
        String errorMessage = (String) error.Z;
        String errorDomain = (String) error.m2;
        l12.d(new StringBuilder(String.valueOf(errorCode).length() + 71 + String.valueOf(errorMessage).length() + 15 + String.valueOf(errorDomain).length()).append("Adapter called onAdFailedToLoad with error. ErrorCode: ").append(errorCode).append(". ErrorMessage: ").append(errorMessage).append(". ErrorDomain: ").append(errorDomain).toString());
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((ge1) this.context).H0(error.f());
        } catch (RemoteException e) {
            l12.l("#007 Could not call remote method.", e);
        }
    }

    public void postCallback(qn task) {
        // Any callback still held from the previous call is run right here, on the calling thread,
        // before the new one replaces it. At most one callback is held at a time.
        b40 scheduledCallback = (b40) this.store;
        if (scheduledCallback != null) {
            scheduledCallback.run();
        }
        b40 nextCallback = new b40((vn) this.context, task);
        this.store = nextCallback;
        ((Handler) this.preferences).postAtFrontOfQueue(nextCallback);
    }

    public void reportAdapterStatus(md2 request, kd2 adapterConfig, int statusCode, u52 error, long latencyMillis) {
        ic event = ((z02) this.store).a();
        event.j("gqi", request.b);
        event.i(adapterConfig);
        event.j("action", "adapter_status");
        event.j("adapter_l", String.valueOf(latencyMillis));
        event.j("sc", Integer.toString(statusCode));
        k02 adapterInfo = null;
        if (error != null) {
            // arec is the error's numeric reason code. areec is added only when the pattern in
            // context finds a match in the message, and it carries the first matching substring.
            event.j("arec", Integer.toString(error.Y.X));
            ae2 errorPatterns = (ae2) this.context;
            String message = error.getMessage();
            Pattern pattern = errorPatterns.a;
            Matcher matcher;
            String errorCode;
            if (pattern != null && message != null && (matcher = pattern.matcher(message)).find()) {
                errorCode = matcher.group();
            } else {
                errorCode = null;
            }
            if (errorCode != null) {
                event.j("areec", errorCode);
            }
        }
        l02 adapterRegistry = (l02) this.preferences;
        // Uses the first name in the adapter list that the registry knows; later names are ignored
        // once one matches.
        for (String adapterName : (List<String>) adapterConfig.t) {
            k02 candidate = adapterRegistry.b(adapterName);
            if (candidate != null) {
                adapterInfo = candidate;
                break;
            }
        }
        if (adapterInfo != null) {
            event.j("ancn", adapterInfo.a);
            kf1 adapterVersion = adapterInfo.b;
            if (adapterVersion != null) {
                event.j("adapter_v", adapterVersion.toString());
            }
            kf1 sdkVersion = adapterInfo.c;
            if (sdkVersion != null) {
                event.j("adapter_sv", sdkVersion.toString());
            }
        }
        // The event is sent once here, whether or not an error or adapter details were added.
        event.k();
    }

    public void selectExtractor(n33 dataReader, Uri uri, Map responseHeaders, long position, long length, qo3 output) throws dp3, java.io.IOException {
        sm0 input = new sm0(dataReader, position, length);
        // Replaced on every call, so getCurrentPosition reports the newest input even when an
        // extractor was already chosen.
        this.store = input;
        // Once an extractor has been picked, later calls skip sniffing and also skip the g(output)
        // call at the end.
        if ((an0) this.preferences != null) {
            return;
        }
        an0[] extractors = ((dn0) this.context).g(uri, responseHeaders);
        int count = extractors.length;
        ct2 emptyBuilder = et2.Y;
        cm2.p("expectedSize", count);
        bt2 sniffFailures = new bt2(count);
        // A single candidate is used without sniffing; with zero candidates, the loop does not run
        // and the no-match exception follows.
        if (count != 1) {
            for (int i = 0; i < count; i++) {
                an0 extractor = extractors[i];
                try {
                    // A successful sniff picks this extractor and stops the loop. A failed one
                    // records its c() result for the exception message. Hitting end of input drops
                    // the candidate without recording anything.
                    if (extractor.b(input)) {
                        this.preferences = extractor;
                        input.o2 = 0;
                        break;
                    }
                    sniffFailures.b(extractor.c());
                } catch (EOFException e) {
                    // End of input while sniffing; move on to the next extractor.
                } catch (Throwable e) {
                    // Asserts that a failed sniff left the read position at the start position,
                    // then resets o2 before the exception propagates.
                    if1.K((an0) this.preferences != null || input.m2 == position);
                    input.o2 = 0;
                    throw e;
                }
                // After each attempt the same position check and o2 reset run, so the next
                // candidate begins under the same conditions.
                if1.K((an0) this.preferences != null || input.m2 == position);
                input.o2 = 0;
            }
            if ((an0) this.preferences == null) {
                Iterator names = im.C(et2.z(extractors), ap2.g).iterator();
                StringBuilder builder = new StringBuilder();
                dh0.s(builder, names, ", ");
                String joined = builder.toString();
                // 58 is the combined length of the two fixed pieces around the joined extractor
                // names.
                int capacity = joined.length() + 58;
                String message = StringHelper.appendThree(new StringBuilder(capacity), "None of the available extractors (", joined,
                        ") could read the stream.");
                yt2 failures = sniffFailures.f();
                throw new dp3(message, failures);
            }
        } else {
            this.preferences = extractors[0];
        }
        ((an0) this.preferences).g(output);
    }

    public void consumeUserData(long timeUs, o82 data) {
        // At least 9 bytes must remain before the three header reads.
        if (data.B() >= 9) {
            int userDataLength = data.b();
            int userIdentifier = data.b();
            int typeCode = data.L();
            // Only data whose three header values equal these fixed constants is passed to the c23
            // object; anything else is consumed and dropped.
            if (userDataLength == 434 && userIdentifier == 1195456820 && typeCode == 3) {
                ((c23) this.store).c(timeUs, data);
            }
        }
    }

    public ProfileSchedule findScheduleForProfile(String profileId, boolean bypassDirectoriesCheck, long now, boolean exactAlarmAvailable) {
        // A blank id returns null, and the id must then appear exactly, untrimmed, among the
        // profiles ConnectionSettings lists.
        if (profileId.trim().isEmpty()) {
            return null;
        }

        ArrayList configuredProfiles = new ConnectionSettings().profileIds((SharedPreferences) this.preferences, (Context) this.context, bypassDirectoriesCheck);
        if (!configuredProfiles.contains(profileId)) {
            return null;
        }
        return buildSchedule(now, profileId, exactAlarmAvailable);
    }

    /**
     * Returns an unmodifiable list, sorted by ScheduleComparator(1), of the listed profiles whose
     * interval parses to a positive value. With no profiles, it returns the shared immutable empty
     * list.
     */
    public List getSchedules(long currentTimeMillis, boolean bypassDirectoriesCheck, boolean exactAlarmAvailable) {
        ArrayList profileIds = new ConnectionSettings().profileIds((SharedPreferences) this.preferences, (Context) this.context, bypassDirectoriesCheck);
        if (profileIds.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        ArrayList schedules = new ArrayList(profileIds.size());
        int i = 0;
        int size = profileIds.size();
        while (i < size) {
            Object profileId = profileIds.get(i);
            i++;
            ProfileSchedule schedule = buildSchedule(currentTimeMillis, (String) profileId, exactAlarmAvailable);
            if (schedule != null) {
                schedules.add(schedule);
            }
        }
        Collections.sort(schedules, new ScheduleComparator(1));
        return Collections.unmodifiableList(schedules);
    }

    public ProfileSchedule buildSchedule(long now, String profileId, boolean exactAlarmAvailable) {
        ConnectionSettings connectionSettings = new ConnectionSettings();
        connectionSettings.load((SharedPreferences) this.preferences, profileId);
        // A non-positive interval means the profile has no schedule, so it is left out of
        // getSchedules and findScheduleForProfile returns null for it.
        long intervalMs = ConnectionSettings.parseInterval(connectionSettings.syncSchedule);
        if (intervalMs <= 0) {
            return null;
        }

        long firstTimeOffsetMs = 0;
        String effectiveIntervalSpec = connectionSettings.lastSync;
        if (effectiveIntervalSpec != null && !effectiveIntervalSpec.trim().isEmpty()) {
            try {
                // An unparsable lastSync stays 0, and a negative one is clamped to 0 on the next
                // line.
                firstTimeOffsetMs = Long.parseLong(effectiveIntervalSpec.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long effectiveIntervalMs = Math.max(0L, firstTimeOffsetMs);

        long dailyHour = -1L;
        String hourRaw = connectionSettings.syncInterval;
        if (hourRaw != null && !hourRaw.trim().isEmpty()) {
            try {
                // An empty or unparsable hour leaves dailyHour at -1, which selects the plain
                // interval branch below.
                dailyHour = Long.parseLong(hourRaw.trim());
            } catch (NumberFormatException ignored) {
                dailyHour = -1L;
            }
        }

        ProfileSyncState existingState = ((ScheduleStore) this.store).getState(profileId);
        boolean hasDirectories = existingState != null ? existingState.scheduleWindow : false;
        // Uses the later of the stored last run and the settings' value as the anchor.
        long lastRunAt = (existingState != null && existingState.lastRunAt > effectiveIntervalMs)
                ? existingState.lastRunAt
                : effectiveIntervalMs;

        if (intervalMs <= 0) {
            HexLogger.illegalArgument("intervalMillis must be positive.");
            return null;
        }

        long firstRunAt;

        if (dailyHour >= 0L) {
            long anchor = Math.max(0L, lastRunAt);
            long hourMs = dailyHour * 3_600_000L;
            // Rounds now down to a multiple of the interval, then adds the hour offset. With a
            // one-day interval and hour 2, this gives 02:00 UTC of the current UTC day.
            long baseDay = now - (now % intervalMs) + (hourMs % intervalMs);
            Calendar cal = Calendar.getInstance();
            // Shifts the time so the hour is meant in local time, using the zone and DST offsets
            // in effect now. At UTC+1 without DST, 02:00 UTC becomes 01:00 UTC, which is 02:00
            // local.
            long localAlarmAt = baseDay - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));
            // If today's slot has passed and the last run came before it, the missed run is due
            // now. If the slot has passed but already ran, it moves one interval ahead.
            if (localAlarmAt < now && anchor < localAlarmAt) {
                localAlarmAt = now;
            } else if (localAlarmAt < now) {
                localAlarmAt += intervalMs;
            }
            firstRunAt = localAlarmAt;
        } else {
            long candidate = Math.max(0L, lastRunAt);
            // Example: last run 1,000,000, interval 3,600,000 and now 2,000,000 give 4,600,000. A
            // profile that never ran (anchor 0) usually falls back to now.
            firstRunAt = candidate + intervalMs;
            if (firstRunAt <= now) {
                firstRunAt = now;
            }
        }

        return new ProfileSchedule(profileId, intervalMs, effectiveIntervalMs, hasDirectories, exactAlarmAvailable, firstRunAt);
    }

    public void removeStaleProfiles(Set activeProfileIds) {
        ScheduleStore scheduleStore = (ScheduleStore) this.store;
        ArrayList states = scheduleStore.listProfiles();
        int size = states.size();
        int i = 0;
        while (i < size) {
            Object item = states.get(i);
            i++;
            ProfileSyncState state = (ProfileSyncState) item;
            // Skips active profiles and states that are already disabled with no next run and no
            // arm time, so only states that still look live are rewritten.
            if (activeProfileIds.contains(state.profileId) || !state.enabled && state.nextRunAt < 0L && state.armedAt < 0L) {
                continue;
            }
            SyncStateBuilder builder = new SyncStateBuilder(state);
            builder.enabled = false;
            builder.nextRunAt = -1L;
            builder.armedAt = -1L;
            builder.schedulingMode = null;
            scheduleStore.save(builder.build());
        }
    }

    public PendingIntent createAlarmIntent(String profileId) {
        Intent alarmIntent = new Intent("alretor.andsmb.modern.action.SCHEDULED_SYNC_ALARM");
        Context context = (Context) this.context;
        // An explicit component and package make the broadcast reach only this app's alarm
        // receiver.
        Intent targetedIntent = alarmIntent.setClass(context, ModernSyncAlarmReceiver.class).setPackage(context.getPackageName());
        if (profileId != null) {
            targetedIntent.putExtra("alretor.andsmb.modern.extra.SCHEDULED_PROFILE_ID", profileId);
        }
        // The fixed request code keeps one PendingIntent identity for every profile.
        // FLAG_UPDATE_CURRENT swaps in the new extra, and FLAG_IMMUTABLE meets the mutability flag
        // Android 12 and later require.
        return PendingIntent.getBroadcast(context, 41002, targetedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setAdapterCreator(be1 creator) {
        AtomicReference reference = (AtomicReference) this.store;
        // When t81.a is set, the client's own creator wins. The argument is used when there is no
        // client, the client throws RemoteException, or it returns null.
        if ((Boolean) t81.a.A()) {
            nq1 liteSdk = (nq1) this.preferences;
            be1 adapterCreator;
            if (liteSdk != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    adapterCreator = liteSdk.getAdapterCreator();
                } catch (RemoteException e) {
                    adapterCreator = null;
                }
            } else {
                adapterCreator = null;
            }
            if (adapterCreator == null) {
                adapterCreator = creator;
            }
            // Retry until this value is stored or another thread has stored one.
            while (!reference.compareAndSet(null, adapterCreator) && reference.get() == null) {}
        } else {
            while (!reference.compareAndSet(null, creator) && reference.get() == null) {}
        }
    }

    /**
     * Returns -1 until selectExtractor has created an input.
     */
    public long getCurrentPosition() {
        sm0 input = (sm0) this.store;
        if (input != null) {
            return input.m2;
        }
        return -1L;
    }

    public ly2 buildEaxKey() {
        oy2 parameters = (oy2) this.context;
        if (parameters != null) {
            l11 keyBytes = (l11) this.preferences;
            if (keyBytes != null) {
                // The same size rule, ID rule and failure messages apply as in buildCmacKey.
                if (parameters.a == ((s93) keyBytes.Y).a.length) {
                    if (parameters.a() && (Integer) this.store == null) {
                        HexLogger.securityFailure("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((oy2) this.context).a() && (Integer) this.store != null) {
                        HexLogger.securityFailure("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    ny2 variant = ((oy2) this.context).c;
                    s93 prefix;
                    // Variant e gets the fixed o13.a, d gets o13.a(id), c gets o13.b(id), and
                    // anything else is reported as unknown.
                    if (variant == ny2.e) {
                        prefix = o13.a;
                    } else if (variant == ny2.d) {
                        prefix = o13.a((Integer) this.store);
                    } else {
                        if (variant != ny2.c) {
                            AssertUtil.illegalState("Unknown AesEaxParameters.Variant: ".concat(String.valueOf(variant)));
                            return null;
                        }
                        prefix = o13.b((Integer) this.store);
                    }
                    return new ly2((oy2) this.context, (l11) this.preferences, prefix, (Integer) this.store);
                }
                HexLogger.securityFailure("Key size mismatch");
                return null;
            }
        }
        HexLogger.securityFailure("Cannot build without parameters and/or key material");
        return null;
    }

    public ModernSyncScheduler(Object first, Object second, Object third) {
        this.context = first;
        this.preferences = second;
        this.store = third;
    }

    public ModernSyncScheduler(je1 listener, ie1 adapter, le1 callback) {
        // The listener goes to preferences, the adapter to store and the callback to context,
        // which is not the parameter order.
        this.preferences = listener;
        this.store = adapter;
        this.context = callback;
    }

    /**
     * The flag is ignored, and all three fields start null.
     */
    public ModernSyncScheduler(boolean empty) {
        this.context = null;
        this.preferences = null;
        this.store = null;
    }

    /**
     * Only context is set; preferences and store stay null.
     */
    public ModernSyncScheduler(Object value) {
        this.context = value;
    }

    public ModernSyncScheduler(Context context, SharedPreferences preferences, ScheduleStore scheduleStore) {
        // Keeps the application context, which lives as long as the process, so the scheduler can
        // outlive the caller's component.
        this.context = context.getApplicationContext();
        this.preferences = preferences;
        this.store = scheduleStore;
    }

    /**
     * Used by getInstance, which fills the fields itself afterwards.
     */
    public ModernSyncScheduler() {}
}

/*
 * Keeps three untyped slots, payload, state and config, whose types and meaning depend on kind, so
 * one class serves many unrelated roles. Those roles include startup initializer discovery,
 * sync-state reconciliation against shared preferences, timestamped sample output for one track,
 * key building with ID-prefix checks, remote preconnect, and engine-load and web-view callbacks.
 * Each constructor fixes kind and fills the slots for one role. Each method then casts the slots
 * to the types its role expects, so calling a method on a holder built for another role can fail
 * with ClassCastException or NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;
import androidx.startup.Initializer;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import alretor.andsmb.R;

/**
 * Shared implementation whose fields are interpreted according to {@code kind}.
 */
public class MultiRoleHolder implements SectionConsumer, SourceProvider, OverlayAction, SuccessListener, PageLoadListener {
    public static volatile MultiRoleHolder instance;
    public static final Object lock;
    /**
     * Role selector set once by every constructor; onEngineResult branches on 5 versus the rest,
     * and toString on 0 versus the rest.
     */
    public final int kind;
    /**
     * For kind 0 payload holds the user name; for the sorted-list role it holds the names; for the
     * initializer role it holds the map of finished results.
     */
    public Object payload;
    public Object state;
    public Object config;

    static {
        lock = new Object();
    }

    public MultiRoleHolder(int kind) {
        super();
        this.kind = kind;
        switch (kind) {
            // Kind 11 gets an empty deque in state and an executor with one core and one maximum
            // thread over an unbounded queue in payload. Submitted tasks therefore run one at a
            // time in submission order.
            case 11: {
                this.state = new ArrayDeque();
                this.config = null;
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                this.payload = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);
                break;
            }
            default: {
                // Every other kind gets three empty lists, the parallel-list layout that
                // insertSorted works on.
                this.payload = new ArrayList();
                this.state = new ArrayList();
                this.config = new ArrayList();
                return;
            }
        }
    }

    /**
     * Stores the slots exactly as given; config comes first in this signature, unlike the overload
     * below, so callers must match the argument order.
     */
    public MultiRoleHolder(Object config, Object payload, Object state, int kind) {
        super();
        this.kind = kind;

        this.payload = payload;
        this.state = state;
        this.config = config;
    }

    /**
     * Same as the overload above but with payload first; the boolean only tells the two signatures
     * apart.
     */
    public MultiRoleHolder(Object payload, Object state, Object config, int kind, boolean unused) {
        super();
        this.kind = kind;

        this.payload = payload;
        this.state = state;
        this.config = config;
    }

    /**
     * All three slots start null; buildSivKey and buildMacKey check for a null payload or state
     * and report a failure instead of building.
     */
    public MultiRoleHolder(int kind, boolean unused) {
        super();
        this.kind = kind;
        this.payload = null;
        this.state = null;
        this.config = null;
    }

    /**
     * Builds the fixed format, an MPEG transport stream container carrying the given sample type.
     * init hands this format to the created track, and consume may replace it when the timestamp
     * offset changes; state and config stay null until init runs.
     */
    public MultiRoleHolder(final String sampleMimeType) {
        this.kind = 3;
        final TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.setContainerMimeType("video/mp2t");
        builder.setSampleMimeType(sampleMimeType);
        this.payload = new TrackFormat(builder);
    }

    /**
     * The reporter wrapper in state is the same object bound into config, so both slots report
     * through one wrapper.
     */
    public MultiRoleHolder(final NetworkConfig networkConfig, final EventReporter eventReporter) {
        this.kind = 10;
        this.payload = networkConfig;
        this.state = new ReportingWrapper(eventReporter);
        this.config = new ReportingBinder((ReportingWrapper)this.state, networkConfig.stub);
    }

    /**
     * Opens the private preferences named andsmb, which syncRecordsWithPreferences reads profiles
     * from. state is the schedule store that is written, and config is the scheduler that is
     * consulted.
     */
    public MultiRoleHolder(final Context context, final ScheduleStore scheduleStore, final ModernSyncScheduler modernSyncScheduler) {
        this.kind = 2;
        this.payload = context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
        this.state = scheduleStore;
        this.config = modernSyncScheduler;
        context.getApplicationContext();
    }

    /**
     * preconnect reads exactly these three slots: payload as the connector, state for the version
     * name and config as the event reporter.
     */
    public MultiRoleHolder(final Context context, final TaskExecutor executor, final TaskExecutor backgroundExecutor, final ServiceConnector connector, final VersionInfo2 versionInfo, final SignalConfig signalConfig, final EventReporter eventReporter) {
        this.kind = 8;
        this.payload = connector;
        this.state = versionInfo;
        this.config = eventReporter;
    }

    /**
     * The password is copied, so later changes to the caller's array do not reach this holder.
     * isEmpty and toString read these slots.
     */
    public MultiRoleHolder(final String user, final char[] password, final String domain) {
        this.kind = 0;
        this.payload = user;
        this.config = Arrays.copyOf(password, password.length);
        this.state = domain;
    }

    public MultiRoleHolder(final int kind, final Context context) {
        this.kind = kind;
        switch (kind) {
            case 15: {
                // Kind 15 stores the application context, or null with ContextFallbacks.DEFAULT in
                // state when no context is given.
                this.payload = (context != null) ? context.getApplicationContext() : null;
                if (context == null) {
                    this.state = ContextFallbacks.DEFAULT;
                }
                return;
            }
            default: {
                // The initializer role needs a non-null context. config is the application context
                // passed to each create call, state is the set of discovered initializer classes,
                // and payload maps each class to its create result.
                this.config = context.getApplicationContext();
                this.state = new HashSet();
                this.payload = new HashMap();
                return;
            }
        }
    }

    /**
     * Must run before consume, which reads the tracker from state and the sink from config. It
     * keeps the tracker, advances and checks the ID source, creates a track for the new trackId
     * and pushes the format built by the String constructor.
     */
    @Override
    public void init(final TimestampTracker state, final TrackOutputFactory output, final TrackIdSource idSource) {
        this.state = state;
        idSource.nextId();
        idSource.checkInitialized();
        this.config = output.createTrack(idSource.trackId, 5);
        ((SampleSink)this.config).setFormat((TrackFormat)this.payload);
    }

    /**
     * Collects Initializer classes named by bundle keys into the state set and then initializes
     * every class in that set. Classes left from earlier calls are revisited, and doInitialize
     * skips those already present in the result map. The marker string is read before the null
     * check, so a null bundle still needs config to be a Context. A key naming a missing class
     * aborts the scan with PlayerException; a class that is not an Initializer is skipped.
     */
    public void discoverAndInitialize(final Bundle bundle) {
        final HashSet<Class> set = (HashSet<Class>)this.state;
        final String startupMarker = ((Context)this.config).getString(R.string.androidx_startup);
        if (bundle == null) {
            return;
        }
        try {
            // One in-progress set is shared by all top-level calls, so doInitialize tracks every
            // class currently under construction in it.
            final HashSet<Class> initializing = new HashSet<Class>();
            // Initializers are the metadata entries whose value is the startup marker.
            for (final String key : bundle.keySet()) {
                if (startupMarker.equals(bundle.getString(key, (String)null))) {
                    final Class<?> candidate = Class.forName(key);
                    if (!Initializer.class.isAssignableFrom(candidate)) {
                        continue;
                    }
                    set.add((Class)candidate);
                }
            }
            for (final Class discovered : set) {
                this.doInitialize(discovered, initializing);
            }
        }
        catch (ClassNotFoundException ex) {
            throw new PlayerException(ex);
        }
    }

    /**
     * Returns state unchanged; it must hold a SessionSource for this role.
     */
    @Override
    public SessionSource getSource() {
        return (SessionSource)this.state;
    }

    /**
     * Shows the overlay with the info from payload and the reporter from the AdSession in config.
     * Any exception from the lookup, a cast or the show call is caught and dropped, so a failure
     * never reaches the caller.
     */
    @Override
    public void open(final boolean flag, final Context context, final OverlayHost host) {
        try {
            final OverlayLauncher launcher = AppGlobals.instance.overlayLauncher;
            OverlayLauncher.show(context, (AdOverlayInfoParcel)((OverlayInfoHolder)this.payload).info.get(), true, (EventReporter)((AdSession)this.config).eventReporter);
        }
        catch (Exception ex) {}
    }

    /**
     * Depth-first initializer: set holds classes under construction and the payload map holds
     * finished results. Example: A depends on B and B on A. A enters the set, B enters the set,
     * and B's dependency A is not yet in the map, so the nested call finds A in the set and
     * throws. That throw happens inside the inner try, so the caller sees a PlayerException
     * wrapping the IllegalStateException.
     */
    public void doInitialize(final Class clazz, final HashSet set) {
        final HashMap initialized = (HashMap)this.payload;
        boolean tracing = false;
        // Decides whether tracing is on. With no cached reflective method, TraceSupport is asked
        // first. If that API is missing at run time, the code falls through to look up
        // TRACE_TAG_APP and isTagEnabled by reflection and caches both in TraceHelper. Once
        // cached, later calls invoke the method directly.
        resolved: {
            try {
                if (TraceHelper.isTagEnabledMethod == null) {
                    tracing = TraceSupport.isEnabled();
                    break resolved;
                }
            }
            catch (NoSuchMethodError noSuchMethodError) {}
            catch (NoClassDefFoundError noClassDefFoundError) {}
            try {
                if (TraceHelper.isTagEnabledMethod == null) {
                    TraceHelper.traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                    TraceHelper.isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
                }
                tracing = (Boolean)TraceHelper.isTagEnabledMethod.invoke(null, TraceHelper.traceTagApp);
            }
            catch (Exception ex) {
                // An exception thrown inside isTagEnabled itself is rethrown unchecked; a failed
                // lookup is only logged and leaves tracing off.
                if (ex instanceof InvocationTargetException) {
                    final Throwable cause = ex.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException)cause;
                    }
                    throw new RuntimeException(cause);
                }
                else {
                    Log.v("Trace", "Unable to call isTagEnabled via reflection", (Throwable)ex);
                }
            }
        }
        try {
            if (tracing) {
                Trace.beginSection(clazz.getSimpleName());
            }
            if (set.contains(clazz)) {
                final StringBuilder message = new StringBuilder("Cannot initialize ");
                message.append(clazz.getName());
                message.append(". Cycle detected.");
                throw new IllegalStateException(message.toString());
            }
            if (!initialized.containsKey(clazz)) {
                set.add(clazz);
                try {
                    // Requires a no-argument constructor. Any failure while constructing, reading
                    // dependencies or running create is wrapped in PlayerException, including
                    // cycle errors from nested calls.
                    final Initializer componentInitializer = (Initializer)clazz.getDeclaredConstructor((Class[])null).newInstance((Object[])null);
                    final List<Class> dependencies = componentInitializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (final Class dependency : dependencies) {
                            // Dependencies already in the map are not revisited, so a shared
                            // dependency is created once per map.
                            if (!initialized.containsKey(dependency)) {
                                this.doInitialize(dependency, set);
                            }
                        }
                    }
                    final Object result = componentInitializer.create((Context)this.config);
                    // Leaving the in-progress set before caching means a later request for this
                    // class is answered from the map rather than reported as a cycle.
                    set.remove(clazz);
                    initialized.put(clazz, result);
                }
                catch (Throwable t) {
                    throw new PlayerException(t);
                }
            }
            else {
                initialized.get(clazz);
            }
        }
        finally {
            Trace.endSection();
        }
    }

    /**
     * For kind 0: true when both the user name and the password copy are empty; the domain is not
     * checked.
     */
    public boolean isEmpty() {
        return ((String)this.payload).isEmpty() && ((char[])this.config).length == 0;
    }

    /**
     * Reconciles stored per-profile sync states with the profiles in preferences. Each non-blank
     * alias gets either an enabled state taken from the scheduler's schedule or a disabled state.
     * Afterwards every stored profile that is no longer listed is disabled. interval, unmetered
     * and reschedule are passed to the scheduler, and unmetered is also saved as the constraints
     * flag.
     */
    public SyncSummary syncRecordsWithPreferences(final long interval, final boolean unmetered, final boolean reschedule) {
        final ScheduleStore store = (ScheduleStore)this.state;
        final ConnectionSettings bookmarks = new ConnectionSettings();
        final SharedPreferences sharedPreferences = (SharedPreferences)this.payload;
        bookmarks.load(sharedPreferences);
        final ArrayList<String> list = new ArrayList<String>(bookmarks.aliases);
        // Names of the valid aliases, used after the loop to find stored orphans. An alias listed
        // twice is counted twice but stored once here.
        final HashSet<String> set = new HashSet<String>();
        int profileCount = 0;
        int scheduledCount = 0;
        for (final String profile : list) {
            if (profile == null) {
                continue;
            }
            if (profile.trim().isEmpty()) {
                continue;
            }
            set.add(profile);
            bookmarks.loadProfile(sharedPreferences, profile);
            ++profileCount;
            final String schedule = bookmarks.syncSchedule;
            final String localFolder = bookmarks.syncLocalDir;
            final String remoteFolder = bookmarks.syncRemoteDir;
            final PendingReason networkType = PendingReason.NONE;
            final ExecutionPolicy policy = ExecutionPolicy.STANDARD_BEST_EFFORT;
            // Configured means non-blank local and remote folders plus a non-blank schedule other
            // than none. Example: schedule none with both folders set takes the disabled path.
            final boolean configured = localFolder != null && localFolder.trim().length() > 0 && remoteFolder != null && remoteFolder.trim().length() > 0 && schedule != null && schedule.trim().length() > 0 && !"none".equals(schedule);
            if (configured) {
                // A null schedule from the scheduler also falls through to the disabled branch
                // below, even for a configured profile.
                final ProfileSchedule work = ((ModernSyncScheduler)this.config).findScheduleForProfile(profile, reschedule, interval, unmetered);
                if (work != null) {
                    final String workProfile = work.profileId;
                    // The stored state is looked up by the schedule's profileId, not by the alias.
                    final ProfileSyncState existing = store.getState(workProfile);
                    final SyncStateBuilder syncStateBuilder = (existing != null) ? new SyncStateBuilder(existing) : new SyncStateBuilder(workProfile);
                    long lastSync = 0L;
                    final String lastSyncText = bookmarks.lastSync;
                    // Blank or unparsable text yields 0. Example: text 1500 with a stored
                    // lastRunAt of 2000 keeps 2000, so the recorded last run never moves
                    // backwards.
                    if (lastSyncText != null && !lastSyncText.trim().isEmpty()) {
                        try {
                            lastSync = Long.parseLong(lastSyncText.trim());
                        }
                        catch (NumberFormatException ex) {
                            lastSync = 0L;
                        }
                    }
                    if (existing != null) {
                        lastSync = Math.max(existing.lastRunAt, lastSync);
                    }
                    syncStateBuilder.enabled = true;
                    syncStateBuilder.scheduleKind = work.scheduleKind;
                    syncStateBuilder.executionPolicy = policy;
                    syncStateBuilder.scheduleWindow = work.scheduleWindow;
                    syncStateBuilder.expedited = false;
                    syncStateBuilder.nextRunAt = work.nextRunAt;
                    syncStateBuilder.lastRunAt = lastSync;
                    syncStateBuilder.scheduleConstraints = unmetered;
                    syncStateBuilder.pendingReason = networkType;
                    store.save(syncStateBuilder.build());
                    ++scheduledCount;
                    // Skips the disabled-state path for a profile that was just scheduled.
                    continue;
                }
            }
            final ProfileSyncState existing = store.getState(profile);
            final SyncStateBuilder disabledBuilder = (existing != null) ? new SyncStateBuilder(existing) : new SyncStateBuilder(profile);
            long lastSync = 0L;
            final String lastSyncText = bookmarks.lastSync;
            if (lastSyncText != null && !lastSyncText.trim().isEmpty()) {
                try {
                    lastSync = Long.parseLong(lastSyncText.trim());
                }
                catch (NumberFormatException ex2) {
                    lastSync = 0L;
                }
            }
            if (existing != null) {
                lastSync = Math.max(existing.lastRunAt, lastSync);
            }
            // The stored scheduleKind is kept unless the schedule text parses to a positive
            // interval. Example: stored 900 with text that parses to 0 keeps 900, while text that
            // parses to 3600 replaces it.
            long scheduleInterval = 0L;
            if (existing != null) {
                scheduleInterval = existing.scheduleKind;
            }
            final long parsedInterval = ConnectionSettings.scheduleInterval(bookmarks.syncSchedule);
            if (parsedInterval > 0L) {
                scheduleInterval = parsedInterval;
            }
            disabledBuilder.enabled = false;
            disabledBuilder.scheduleKind = scheduleInterval;
            disabledBuilder.executionPolicy = policy;
            // A new profile starts with scheduleWindow false; an existing one keeps its stored
            // value.
            disabledBuilder.scheduleWindow = ((existing != null) ? existing.scheduleWindow : false);
            disabledBuilder.expedited = false;
            // Both run times are reset to -1, the same values written for orphans below.
            disabledBuilder.nextRunAt = -1L;
            disabledBuilder.armedAt = -1L;
            disabledBuilder.lastRunAt = lastSync;
            disabledBuilder.scheduleConstraints = unmetered;
            disabledBuilder.pendingReason = networkType;
            store.save(disabledBuilder.build());
        }
        // Orphans keep all other stored fields; only enabled and the two run times change.
        for (final Object stored : store.listProfiles()) {
            final ProfileSyncState profileSyncState = (ProfileSyncState)stored;
            if (!set.contains(profileSyncState.profileId)) {
                final SyncStateBuilder orphanBuilder = new SyncStateBuilder(profileSyncState);
                orphanBuilder.enabled = false;
                orphanBuilder.nextRunAt = -1L;
                orphanBuilder.armedAt = -1L;
                store.save(orphanBuilder.build());
            }
        }
        // profileCount counts every non-blank alias; scheduledCount counts only those saved as
        // enabled.
        return new SyncSummary(profileCount, scheduledCount, 2, (byte) 0);
    }

    /**
     * Writes one sample per call. The time is the last timestamp plus the offset, or the first
     * sample timestamp when no last one exists. Each tracker read is synchronized on the tracker,
     * and nothing is written while either the time or the offset is unset.
     */
    @Override
    public void consume(final ByteReader data) {
        ((TimestampTracker)this.state).getClass();
        final String name = Version.name;
        final TimestampTracker tracker = (TimestampTracker)this.state;
        // -9223372036854775807L marks an unset time.
        long timestamp;
        synchronized (tracker) {
            final long last = tracker.lastTimestamp;
            timestamp = (last != -9223372036854775807L) ? last + tracker.timestampOffset : tracker.firstSampleTimestamp();
        }
        final TimestampTracker offsetSource = (TimestampTracker)this.state;
        long offset;
        synchronized (offsetSource) {
            offset = offsetSource.timestampOffset;
        }
        if (timestamp == -9223372036854775807L || offset == -9223372036854775807L) {
            return;
        }
        final TrackFormat format = (TrackFormat)this.payload;
        // The format is rebuilt only when the offset changes. Example: offset 1000 against a
        // format offset of 0 yields a new format that is pushed to the sink before the data.
        if (offset != format.subsampleOffset) {
            final TrackFormatBuilder builder = new TrackFormatBuilder(format);
            builder.subsampleOffset = offset;
            this.payload = new TrackFormat(builder);
            ((SampleSink)this.config).setFormat((TrackFormat)this.payload);
        }
        // The size is read before writeData consumes the bytes, so the metadata reports exactly
        // the bytes just written.
        final int size = data.bytesLeft();
        ((SampleSink)this.config).writeData(size, data);
        ((SampleSink)this.config).writeMetadata(timestamp, 1, size, 0, null);
    }

    /**
     * Keeps payload (names), config (primary keys) and state (secondary keys) as parallel lists
     * sorted ascending by primary, then secondary. It inserts before the first larger entry, so
     * equal keys go after existing ones. Example: entries (1,5),(3,5) plus (3,2) stop at index 1,
     * giving (1,5),(3,2),(3,5). The three lists must stay the same length.
     */
    public void insertSorted(final String name, final double primary, final double secondary) {
        final ArrayList secondaryKeys = (ArrayList)this.state;
        final ArrayList primaryKeys = (ArrayList)this.config;
        int index = 0;
        ArrayList names;
        while (true) {
            names = (ArrayList)this.payload;
            if (index >= names.size()) {
                break;
            }
            final double currentPrimary = (Double)primaryKeys.get(index);
            final double currentSecondary = (Double)secondaryKeys.get(index);
            if (primary < currentPrimary || (currentPrimary == primary && secondary < currentSecondary)) {
                break;
            }
            ++index;
        }
        names.add(index, name);
        primaryKeys.add(index, Double.valueOf(primary));
        secondaryKeys.add(index, Double.valueOf(secondary));
    }

    /**
     * Builds only when parameters and material exist, the material length equals keySize and an ID
     * is present exactly when the parameters require one. The prefix comes from the variant: empty
     * for NO_PREFIX, legacyPrefix for CRUNCHY, tinkPrefix for TINK. Example: keySize 32 with
     * 16-byte material reports a key size mismatch. Every failure returns null after the fail
     * call.
     */
    public SivKey buildSivKey() {
        final SivParameters parameters = (SivParameters) this.payload;
        if (parameters != null) {
            final SecretMaterial material = (SecretMaterial) this.state;
            if (material != null) {
                if (parameters.keySize == ((ByteString) material.value).bytes.length) {
                    if (parameters.hasIdRequirement() && (Integer) this.config == null) {
                        KeyErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((SivParameters) this.payload).hasIdRequirement() && (Integer) this.config != null) {
                        KeyErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final SivVariant variant = ((SivParameters) this.payload).variant;
                    ByteString prefix;
                    if (variant == SivVariant.NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    }
                    else if (variant == SivVariant.CRUNCHY) {
                        prefix = PrefixUtil.legacyPrefix((Integer) this.config);
                    }
                    else {
                        if (variant != SivVariant.TINK) {
                            BuildErrors.fail("Unknown AesGcmSivParameters.Variant: " + variant);
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) this.config);
                    }
                    return new SivKey((SivParameters) this.payload, (SecretMaterial) this.state, prefix, (Integer) this.config);
                }
                KeyErrors.fail("Key size mismatch");
                return null;
            }
        }
        KeyErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Same checks as buildSivKey but with a KeyTemplate; both LEGACY and CRUNCHY variants take
     * legacyPrefix.
     */
    public MacKey buildMacKey() {
        final KeyTemplate parameters = (KeyTemplate) this.payload;
        if (parameters != null) {
            final SecretMaterial material = (SecretMaterial) this.state;
            if (material != null) {
                if (parameters.keySize == ((ByteString) material.value).bytes.length) {
                    if (parameters.hasIdRequirement() && (Integer) this.config == null) {
                        KeyErrors.fail("Cannot create key without ID requirement with parameters with ID requirement");
                        return null;
                    }
                    if (!((KeyTemplate) this.payload).hasIdRequirement() && (Integer) this.config != null) {
                        KeyErrors.fail("Cannot create key with ID requirement with parameters without ID requirement");
                        return null;
                    }
                    final HashFunction variant = ((KeyTemplate) this.payload).variant;
                    ByteString prefix;
                    if (variant == HashFunction.NO_PREFIX) {
                        prefix = PrefixUtil.EMPTY_PREFIX;
                    }
                    else if (variant != HashFunction.LEGACY && variant != HashFunction.CRUNCHY) {
                        if (variant != HashFunction.TINK) {
                            BuildErrors.fail("Unknown HmacParameters.Variant: " + variant);
                            return null;
                        }
                        prefix = PrefixUtil.tinkPrefix((Integer) this.config);
                    }
                    else {
                        prefix = PrefixUtil.legacyPrefix((Integer) this.config);
                    }
                    return new MacKey((KeyTemplate) this.payload, (SecretMaterial) this.state, prefix, (Integer) this.config);
                }
                KeyErrors.fail("Key size mismatch");
                return null;
            }
        }
        KeyErrors.fail("Cannot build without parameters and/or key material");
        return null;
    }

    /**
     * Asks the remote service to preconnect under the version name, then sends an event when the
     * ping flag is set. A NullPointerException or RemoteException from either step is reported
     * only when the error-log flag is set, and is otherwise ignored.
     */
    public void preconnect() {
        try {
            ((RemoteService)((ServiceConnector)this.payload).getService()).preconnect(((VersionInfo2)this.state).name);
            if ((Boolean)AppSettings.instance.flags.get(FlagKeys.PRECONNECT_PING)) {
                final ReportEvent event = ((EventReporter)this.config).newEvent();
                event.put("action", "ptard");
                event.put("ptard", "");
                event.send();
                return;
            }
        }
        catch (NullPointerException | RemoteException ex) {
            if ((Boolean)AppSettings.instance.flags.get(FlagKeys.PRECONNECT_ERROR_LOG)) {
                AppGlobals.instance.errorReporter.report("Preconnect Local", ex);
            }
        }
    }

    /**
     * For kind 5, status, the current engine and the load report change together under the pool's
     * lock. Any other kind forwards onLoadStarted with window 0 and the period ID from the
     * listener entry in payload.
     */
    @Override
    public void onEngineResult(final Object o) {
        switch (this.kind) {
            case 5: {
                final ScriptEngine engine = (ScriptEngine)o;
                Logger.debug("loadNewJavascriptEngine (success): Trying to acquire lock");
                final EnginePool pool = (EnginePool) this.config;
                synchronized (pool.lock) {
                    Logger.debug("loadNewJavascriptEngine (success): Lock acquired");
                    pool.status = 0;
                    final EngineHandle current = (EngineHandle) pool.currentEngine;
                    // A previous engine is marked destroyable only when it differs from the new
                    // one, so the same engine arriving twice stays usable.
                    if (current != null && (EngineHandle) this.payload != current) {
                        Logger.debug("New JS engine is loaded, marking previous one as destroyable.");
                        ((EngineHandle) pool.currentEngine).markDestroyable();
                    }
                    pool.currentEngine = (EngineHandle) this.payload;
                    if ((Boolean) EngineFlags.REPORT_LOADS.value()) {
                        final LoadTracker tracker = (LoadTracker) pool.loadTracker;
                        // A report is recorded only when reporting is enabled and the pool has a
                        // tracker.
                        if (tracker != null) {
                            final LoadReport report = (LoadReport) this.state;
                            report.setSuccessful(true);
                            tracker.record(report.build());
                        }
                    }
                }
                Logger.debug("loadNewJavascriptEngine (success): Lock released");
                return;
            }
            default: {
                final PeriodId periodId = (PeriodId) ((ListenerEntry) this.payload).periodId;
                final LoadEventListener listener = (LoadEventListener)o;
                final LoadInfo loadInfo = (LoadInfo) this.state;
                final LoadData loadData = (LoadData) this.config;
                listener.onLoadStarted(0, periodId, loadInfo, loadData);
                return;
            }
        }
    }

    /**
     * On success the ad info is attached only when both it and the web view's controller exist,
     * and then onSuccess runs. On failure the callback receives a DecodeException built from the
     * code, description and URL.
     */
    @Override
    public void onLoadComplete(final String description, final int errorCode, final String failingUrl, final boolean success) {
        final WebViewAdLoader loader = (WebViewAdLoader) this.payload;
        final AdWebView webView = (AdWebView) this.state;
        final LoadCallback callback = (LoadCallback) this.config;
        if (success) {
            final AdInfo adInfo = loader.params.adInfo;
            if (adInfo != null && webView.getController() != null) {
                webView.getController().setAdInfo(adInfo);
            }
            callback.onSuccess();
            return;
        }
        loader.getClass();
        final StringBuilder sb = new StringBuilder();
        sb.append("Html video Web View failed to load. Error code: ");
        sb.append(errorCode);
        sb.append(", Description: ");
        sb.append(description);
        final String message = Utils.concat(sb, ", Failing URL: ", failingUrl);
        callback.onFailure(new DecodeException(message, 1));
    }

    /**
     * Kind 0 prints user@domain and leaves out the password; other kinds use the default Object
     * form.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 0: {
                final StringBuilder sb = new StringBuilder();
                sb.append("AuthenticationContext[");
                sb.append((String)this.payload);
                sb.append('@');
                sb.append((String)this.state);
                sb.append(']');
                return sb.toString();
            }
        }
    }
}

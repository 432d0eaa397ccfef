/*
 * Holds four untyped slots that each method reads as different types for a different job: banner
 * load results, HTTP request JSON, showing full-screen ads, posting events, lazily built ad
 * clients, system-id rows in a work database, channel hand-off and cipher size settings. The
 * constructor or factory that filled the slots decides which methods can work, because a method
 * meant for another layout fails on its casts. The cipher setters must run before buildParams. The
 * lazy getters lock on slots that the default-kind constructor fills with plain Objects.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.JsonWriter;

import androidx.work.impl.WorkDatabase_Impl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharedState implements AdPresenter, ValueSetter, JsonWritable  {

    /**
     * Each method casts these slots to its own types, so a method called on an instance filled for
     * another role fails with ClassCastException or NullPointerException.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    public Object extra;

    /**
     * Kind 9 sets up the cipher builder: the sizes start null, so buildParams refuses until each
     * setter has run, and extra holds the default variant. Any other kind puts fresh lock objects
     * in primary and secondary for the lazy getters and leaves their cached clients null.
     */
    public SharedState(int kind) {
        switch (kind) {
            case 9:
                this.primary = null;
                this.secondary = null;
                this.tertiary = null;
                this.extra = CipherVariant.DEFAULT;
                return;
            default:
                this.primary = new Object();
                this.secondary = new Object();
                return;
        }
    }

    public SharedState(Object o, Object o2, Object o3, Object o4) {
        this.primary = o;
        this.secondary = o2;
        this.tertiary = o3;
        this.extra = o4;
    }

    /**
     * Layout for showAd: config in primary, service in secondary, ad type in tertiary, and no show
     * listener yet.
     */
    public SharedState(AdConfig adConfig, RemoteAdService adService, AdType adType) {
        this.extra = null;
        this.primary = adConfig;
        this.secondary = adService;
        this.tertiary = adType;
    }

    public SharedState() {}

    /**
     * Runs a TaskCallable that wraps the helper on the executor and keeps its ResultTask in extra.
     * A FailureHandler is registered with the same executor. Context, executor and logger go in
     * the first three slots.
     */
    public static SharedState create(final Context context, Executor executor, final ArchLogger log) {
        // Reading the field makes sure StaticHolder is initialised first.
        Object unused = StaticHolder.value;
        final SharedState helper = new SharedState();
        helper.primary = context;
        helper.secondary = executor;
        helper.tertiary = log;
        TaskCallable config = new TaskCallable(5, helper);
        // Checked before execute, so a null executor fails before any task is queued.
        ResourceIds.checkNotNull("Executor must not be null", executor);
        ResultTask future = new ResultTask();
        executor.execute(new TaskRunner(14, future, config));

        FailureHandler callback = new FailureHandler(26, helper);
        FailureListenerEntry listener = new FailureListenerEntry(executor, callback);
        future.listeners.add(listener);
        future.flushIfComplete();
        helper.extra = future;
        return helper;
    }

    /**
     * True only when the region check is enabled and the locale language equals "ru". It is
     * lowercased with Locale.ROOT so the default locale cannot change the letters; "RU" also
     * yields true.
     */
    public static final boolean isRussian(Context context) {
        if ((Boolean) RegionFlags.disableRegionCheck.get()) return false;
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) context = applicationContext;

        return ((String) LocaleUtil.getLocaleInfo(context).language).toLowerCase(Locale.ROOT).equals("ru");
    }

    @Override
    public AdConfig getAdConfig() {
        return (AdConfig) this.primary;
    }

    /**
     * Runs under the loader's lock so the stored error, the listener call and the refresh
     * bookkeeping do not interleave with setValue. The failure is reported once: through the
     * report builder when its flag is on and one is present, otherwise through the loader's event
     * reporter.
     */
    @Override
    public void setException(Throwable e) {
        if ((Boolean) AppSettings.instance.flags.get(FlagKeys.LOG_LOAD_FAILURES)) {
            l12.b("Banner ad failed to load", e);
        }
        BannerAdLoader loader = (BannerAdLoader) this.extra;
        synchronized (loader) {
            AdLoadContext loadContext = (AdLoadContext) this.tertiary;
            LoadError error = ErrorUtil.toLoadError(e, ((AdResponse) loadContext.responseProvider.get()).requestInfo);
            loader.lastError = error;
            ((LoadListener) loadContext.listenerProvider.get()).onLoadFailed(error);
            Telemetry.reportFailure(error.code, e, "BannerAdLoader.onFailure");
            if (loader.autoRefreshEnabled) {
                loader.onRefreshFailed();
                RefreshScheduler scheduler = loader.refreshScheduler;
                RefreshState state = loader.refreshState;
                int count;
                // The refresh count is read under the state's own lock and passed to the scheduler
                // after that lock is released.
                synchronized (state) {
                    count = state.count;
                }
                scheduler.notifyFailure(count);
            }
            if ((Boolean) ReportingFlags.useReportBuilder.get() && this.primary != null) {
                ReportBuilder reportBuilder = (ReportBuilder) this.primary;
                reportBuilder.setError(error);
                ReportEvent event = (ReportEvent) this.secondary;
                event.setThrowable(e);
                event.setSuccess(false);
                reportBuilder.addEvent(event);
                reportBuilder.submit();
                return;
            }
            EventReporter reporter = loader.eventReporter;
            ReportEvent event = (ReportEvent) this.secondary;
            event.setError(error);
            event.setThrowable(e);
            event.setSuccess(false);
            reporter.report(event.build());
        }
    }

    /**
     * Handles a loaded banner under the loader's lock. A null value still counts as success:
     * onLoaded and the response id and server data are skipped, but the success event is sent
     * through the same two routes as setException.
     */
    @Override
    public void setValue(Object value) {
        BannerAdLoader loader = (BannerAdLoader) this.extra;
        LoadedAd ad = (BannerAd) value;

        synchronized (loader) {
            if (ad != null) {
                ad.onLoaded();
            }
            if (loader.autoRefreshEnabled) {
                loader.onRefreshSucceeded();
            }
            if ((Boolean) ReportingFlags.useReportBuilder.get() && this.primary != null) {
                ReportBuilder reportBuilder = (ReportBuilder) this.primary;
                if (ad != null) {
                    reportBuilder.setResponseId(ad.responseInfo.id);
                    reportBuilder.setServerData(ad.serverInfo.value);
                }
                ReportEvent event = (ReportEvent) this.secondary;
                event.setSuccess(true);
                reportBuilder.addEvent(event);
                reportBuilder.submit();
                return;
            }
            EventReporter reporter = loader.eventReporter;
            ReportEvent event = (ReportEvent) this.secondary;
            if (ad != null) {
                event.setResponseId(ad.responseInfo.id);
                event.setServerData(ad.serverInfo.value);
            }
            event.setSuccess(true);
            reporter.report(event.build());
        }
    }

    /**
     * Writes a "params" member, so the writer must already be inside an open object. The output
     * holds firstline with uri and verb, then the headers from JsonHelper, then body only when
     * there is one.
     */
    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        String uri = (String) this.primary;
        String verb = (String) this.secondary;
        Map headers = (Map) this.tertiary;
        byte[] body = (byte[]) this.extra;
        writer.name("params").beginObject();
        writer.name("firstline").beginObject();
        writer.name("uri").value(uri);
        writer.name("verb").value(verb);
        writer.endObject();
        JsonHelper.writeHeaders(writer, headers);
        if (body != null) {
            // Base64.DEFAULT wraps lines and ends with a newline, so a 3-byte body becomes four
            // characters plus a newline.
            writer.name("body").value(Base64.encodeToString(body, Base64.DEFAULT));
        }
        writer.endObject();
    }

    /**
     * Chooses the show call by the ad type's ordinal: 1 interstitial, 2 rewarded, 5 app open; any
     * other ordinal counts as not shown. Anything the service throws is wrapped in
     * AdapterException, and a false result also throws one.
     */
    @Override
    public void showAd(boolean adValidAlpha, Context context, EventHandlerWrapper eventHandlerWrapper) throws AdapterException {
        RemoteAdService adService = (RemoteAdService) this.secondary;
        boolean shown;
        try {
            switch (((AdType) this.tertiary).ordinal()) {
                case 1:
                    shown = adService.showInterstitial(new AdapterContext(context));
                    break;
                case 2:
                    shown = adService.showRewarded(new AdapterContext(context));
                    break;
                case 5:
                    shown = adService.showAppOpen(new AdapterContext(context));
                    break;
                default:
                    shown = false;
                    break;
            }
        } catch (Throwable th) {
            throw new AdapterException(th);
        }
        if (shown) {
            ShowListener showListener = (ShowListener) this.extra;
            // The shown callback fires only when a listener is present, the suppression flag is
            // off and the config type is 2; otherwise a successful show returns silently.
            if (showListener != null && !((Boolean) AppSettings.instance.flags.get(FlagKeys.SUPPRESS_SHOWN_CALLBACK)).booleanValue() && ((AdConfig) this.primary).type == 2) {
                showListener.onAdShown();
                return;
            }
            return;
        }
        throw new AdapterException("Adapter failed to show.");
    }

    /**
     * Posts an event with an empty bundle to the session in tertiary while holding the primary
     * lock, so posts from threads sharing that lock run one at a time.
     */
    public void sendEvent(String eventType) {
        Bundle bundle = new Bundle();
        synchronized (primary) {
            try {
                ((MessengerProxy) this.secondary).postEvent((SessionToken) this.tertiary, eventType, bundle);
            }
            catch (RemoteException ignored) {
                // The remote side is gone; the event is dropped.
            }
        }
    }

    /**
     * Builds the client once and caches it in extra under the secondary lock, so concurrent
     * callers get the same instance. The URL is the regional one when isRussian holds and the
     * default otherwise. The client receives the application context when one exists.
     */
    public AdapterClient getOrCreateAdapter(Context context, AvailabilityChecker googleApiAvailabilityLight, EventReporter callback) {
        synchronized (this.secondary) {
            if (this.extra == null) {
                // Reading the field makes sure AdapterClient is initialised first.
                Object unused = AdapterClient.instanceLock;
                Context applicationContext = context.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = context;
                }
                String url;
                if (isRussian(context)) {
                    url = (String) AppSettings.instance.flags.get(FlagKeys.REGIONAL_URL);
                } else {
                    url = (String) FutureUtil.defaultUrl.get();
                }
                this.extra = new AdapterClient(applicationContext, googleApiAvailabilityLight, url, callback);
            }
            return (AdapterClient) this.extra;
        }
    }

    /**
     * Same lazy pattern, cached in tertiary under the primary lock. URL priority: regional for
     * "ru", then the alternate URL when its flag is set, then the default URL.
     */
    public AdapterClient getOrCreateProvider(Context context, AvailabilityChecker googleApiAvailabilityLight, EventReporter callback) {
        synchronized (this.primary) {
            if (this.tertiary == null) {
                String url;
                if (isRussian(context)) {
                    url = (String) AppSettings.instance.flags.get(FlagKeys.REGIONAL_URL);
                } else if ((Boolean) RegionFlags.useAlternateUrl.get()) {
                    url = (String) AppSettings.instance.flags.get(FlagKeys.ALTERNATE_URL);
                } else {
                    url = (String) AppSettings.instance.flags.get(FlagKeys.DEFAULT_URL);
                }
                this.tertiary = new AdapterClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, googleApiAvailabilityLight, url, callback);
            }
            return (AdapterClient) this.tertiary;
        }
    }

    /**
     * Marking the transaction successful before endTransaction commits it. If insert throws, that
     * mark is skipped and endTransaction rolls the insert back.
     */
    public void insertSystemIdInfo(SystemIdRecord systemIdInfo) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.primary;
        workDatabase_Impl.assertNotSuspendingTransaction();
        workDatabase_Impl.beginTransaction();
        try {
            InsertAdapter systemIdInfoDao = (InsertAdapter) this.secondary;
            systemIdInfoDao.insert(systemIdInfo);
            workDatabase_Impl.setTransactionSuccessful();
        } finally {
            workDatabase_Impl.endTransaction();
        }
    }

    /**
     * Returns the first row that matches both the work spec id and the generation, or null when
     * none matches.
     */
    public SystemIdRecord getSystemIdInfo(WorkIdKey generation) {
        String workSpecId = generation.workSpecId;
        int workGeneration = generation.generation;

        WorkDatabase_Impl db = (WorkDatabase_Impl) this.primary;
        // Bind arguments are numbered from 1 in SQL order, id then generation; id "a" with
        // generation 3 finds the row with work_spec_id "a" and generation 3.
        BoundQuery query = BoundQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2);
        if (workSpecId == null) {
            // A null id binds SQL NULL, which "=" never matches, so the result is then null.
            query.bindNull(1);
        } else {
            query.bindString(workSpecId, 1);
        }
        query.bindLong(2, workGeneration);
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            int workSpecIdColumn = Cursors.getColumnIndexOrThrow(cursor, "work_spec_id");
            int generationColumn = Cursors.getColumnIndexOrThrow(cursor, "generation");
            int systemId = Cursors.getColumnIndexOrThrow(cursor, "system_id");
            SystemIdRecord systemIdInfo = null;
            if (cursor.moveToFirst()) {
                String itemWorkSpecId = cursor.isNull(workSpecIdColumn) ? null : cursor.getString(workSpecIdColumn);
                int itemWorkGeneration = cursor.getInt(generationColumn);
                int itemSystemId = cursor.getInt(systemId);
                systemIdInfo = new SystemIdRecord(itemWorkSpecId, itemWorkGeneration, itemSystemId);
            }
            return systemIdInfo;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Offers the node to the channel in tertiary. A closed channel throws its cause, or
     * ChannelClosedException when there is no cause; a failed offer reports a check failure. Only
     * the caller that moves the counter in extra from 0 to 1 launches a DrainTask. The first call
     * reads 0 and launches, and a second call reads 1 and returns.
     */
    public void receive(QueueNode node) {
        try {
            Object status;
            status = ((MessageChannel) this.tertiary).offer(node);

            boolean closedNormally = status instanceof ClosedResult;

            if (closedNormally) {
                Throwable cause = ((ClosedResult) status).cause;
                throw cause == null ? new ChannelClosedException("Channel was closed normally") : cause;
            }
            if (status instanceof FailedResult) {
                SmbErrors.fail("Check failed.");
                return;
            }
            if (((AtomicInteger) this.extra).getAndIncrement() != 0) {
                return;
            }
            Launcher.launch((TaskScope) this.primary, new DrainTask(this, null, 4));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the AES key length in bytes; only 16, 24 or 32 pass, so 20 fails. The checked
     * exception escapes through sneakyThrow without a throws clause.
     */
    public void setKeySize(int keySizeInBytes) {
        try {
            if (keySizeInBytes != 16 && keySizeInBytes != 24 && keySizeInBytes != 32) {
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySizeInBytes));
            }
            this.primary = keySizeInBytes;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only 12 or 16 IV bytes are accepted; other sizes raise GeneralSecurityException through
     * sneakyThrow.
     */
    public void setIvSize(int ivSizeInBytes) {
        try {
            if (ivSizeInBytes != 12 && ivSizeInBytes != 16) {
                throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSizeInBytes));
            }
            this.secondary = ivSizeInBytes;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the tag size to 16; buildParams only checks that it is set and does not pass it on.
     */
    public void setTagSize() {
        this.tertiary = 16;
    }

    /**
     * Checks the sizes in key, IV, tag order and reports only the first unset one, then returns
     * null. The result combines key size, IV size and the variant in extra, which kind 9 sets to
     * the default.
     */
    public CipherParameters buildParams() {
        if (this.primary == null) {
            ExceptionThrower.throwGeneralSecurity("Key size is not set");
            return null;
        }
        if (this.secondary == null) {
            ExceptionThrower.throwGeneralSecurity("IV size is not set");
            return null;
        }
        if (this.tertiary == null) {
            ExceptionThrower.throwGeneralSecurity("Tag size is not set");
            return null;
        }
        return new CipherParameters((Integer) this.primary, (Integer) this.secondary, (CipherVariant) this.extra);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

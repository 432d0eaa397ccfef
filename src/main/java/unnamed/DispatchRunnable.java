/*
 * Packs many small deferred jobs into one Runnable type. A constructor records an integer kind and
 * three untyped payload slots, and run() switches on that kind, casts the slots back to the types
 * that job needs, and performs it. The jobs include switching constraint proxy components after a
 * broadcast, showing dialogs, wiring progress buttons, delivering queued responses, reading a
 * WebView's page text, cookie-keyed caching, overlay show and dismiss calls over a binder,
 * releasing an AudioTrack and building ping parameters. Each constructor fills the slots in its
 * own order, so a caller must pair the kind with the slot order its case reads.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import alretor.andsmb.ProgressView;
import alretor.andsmb.R;
import alretor.andsmb.SearchResultActivity;

public final class DispatchRunnable implements Runnable {
    /**
     * Generic constructor: first goes to payloadB, second to payloadA and third to payloadC. The
     * caller must choose a kind whose case in run() reads the slots in exactly that order.
     */
    public DispatchRunnable(Object first, Object second, Object third, int taskKind) {
        this.kind = taskKind;
        this.payloadB = first;
        this.payloadA = second;
        this.payloadC = third;
    }

    /**
     * Stores first in payloadC, second in payloadB and third in payloadA, the reverse of the other
     * generic constructor. The boolean is never read; it only selects this overload.
     */
    public DispatchRunnable(Object first, Object second, Object third, int taskKind, boolean overloadMarker) {
        this.kind = taskKind;
        this.payloadC = first;
        this.payloadB = second;
        this.payloadA = third;
    }

    /**
     * Fixes kind 4. The getClass() call makes a null taskRunner fail here with a
     * NullPointerException instead of later inside run().
     */
    public DispatchRunnable(TaskRunner taskRunner, TaskKey taskKey, TaskState taskState) {
        this.kind = 4;
        taskRunner.getClass();
        this.payloadB = taskRunner;
        this.payloadA = taskKey;
        this.payloadC = taskState;
    }

    /**
     * Fixes kind 6. run() loads the request's config in this context and hands the listener to the
     * loader.
     */
    public DispatchRunnable(Context context, AdRequest adRequest, LoadListener loadListener) {
        this.kind = 6;
        this.payloadA = context;
        this.payloadB = adRequest;
        this.payloadC = loadListener;
    }

    /**
     * Fixes kind 9. The result callback is built now and holds a reference to this runnable, so
     * run() only has to start the script evaluation.
     */
    public DispatchRunnable(PageTextMonitor monitor, TextCapture capture, WebView webView, boolean z) {
        this.kind = 9;
        this.payloadA = webView;
        this.payloadC = monitor;
        this.payloadB = new PageTextCallback(this, capture, webView, z);
    }

    /**
     * Fixes kind 18. run() fills paramMap in place, so the caller sees the result through its own
     * reference to that map.
     */
    public DispatchRunnable(ParamCollector paramCollector, HashMap paramMap, Context context) {
        this.kind = 18;
        this.payloadB = paramCollector;
        this.payloadC = paramMap;
        this.payloadA = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts at 0 so that case 2 can pass it as the cancel button's index and case 26 can use
        // it as its loop counter; each run() takes a single case, so the two uses never meet.
        int i = 0;
        switch (this.kind) {
            case 0:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.payloadC;
                Context appContext = (Context) this.payloadA;
                Intent intent = (Intent) this.payloadB;
                try {
                    // Each missing extra reads as false, so a proxy whose flag is absent from the
                    // intent is switched off.
                    boolean batteryNotLowEnabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryChargingEnabled = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLowEnabled = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkStateEnabled = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    LogManager.get().debug("WM-ConstrntProxyUpdtRec", String.format("Updating proxies: (%s (%s), %s (%s), %s (%s), %s (%s), ", "BatteryNotLowProxy", Boolean.valueOf(batteryNotLowEnabled), "BatteryChargingProxy", Boolean.valueOf(batteryChargingEnabled), "StorageNotLowProxy", Boolean.valueOf(storageNotLowEnabled), "NetworkStateProxy", Boolean.valueOf(networkStateEnabled)));
                    ComponentStateHelper.setComponentEnabled(appContext, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLowEnabled);
                    ComponentStateHelper.setComponentEnabled(appContext, ConstraintProxy.BatteryChargingProxy.class, batteryChargingEnabled);
                    ComponentStateHelper.setComponentEnabled(appContext, ConstraintProxy.StorageNotLowProxy.class, storageNotLowEnabled);
                    ComponentStateHelper.setComponentEnabled(appContext, ConstraintProxy.NetworkStateProxy.class, networkStateEnabled);
                    return;
                } finally {
                    // Finishing in finally ends the asynchronous broadcast even when a component
                    // update throws, so the pending result is not left open.
                    pendingResult.finish();
                }
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder((android.app.Activity) this.payloadC);
                String title = (String) this.payloadB;
                // A null title or message is skipped, so the dialog shows only what was given; an
                // OK button with a dismiss listener is added in every case.
                if (title != null) {
                    builder.setTitle(title);
                }
                String message = (String) this.payloadA;
                if (message != null) {
                    builder.setMessage(message);
                }
                builder.setPositiveButton(R.string.browser_menu_ok, new DismissListener(2));
                builder.show();
                return;
            case 2:
                ProgressCallback progressCallback = (ProgressCallback) this.payloadC;
                TransferServiceConnection transferServiceConnection = progressCallback.connection;
                ProgressView progressView = progressCallback.progressView;
                // Without a progress view no controller is attached, but both buttons are still
                // wired below.
                if (progressView != null) {
                    progressView.setController((Cancelable) this.payloadB);
                }
                // The cancel button gets listener index 0, because i is still 0 here, and the
                // select button gets index 1 and is made visible.
                transferServiceConnection.activity.findViewById(R.id.progress_cancel).setOnClickListener(new ProgressButtonListener(this, i));
                View selectButton = transferServiceConnection.activity.findViewById(R.id.progress_select);
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setOnClickListener(new ProgressButtonListener(this, 1));
                return;
            case 3:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((SearchResultActivity) this.payloadC);
                // Unlike case 1, the title is set even when it is null.
                dialogBuilder.setTitle((String) this.payloadB);
                String resultMessage = (String) this.payloadA;
                if (resultMessage != null) {
                    dialogBuilder.setMessage(resultMessage);
                }
                dialogBuilder.setPositiveButton(R.string.browser_menu_ok, new DismissListener(23));
                dialogBuilder.show();
                return;
            case 4:
                TaskRunner taskRunner = (TaskRunner) this.payloadB;
                TaskKey taskKey = (TaskKey) this.payloadA;
                TaskState taskState = (TaskState) this.payloadC;
                // Hands the key and state given to the kind-4 constructor to the runner.
                taskRunner.handle(taskKey, taskState);
                return;
            case 5:
                SyncDialogController syncDialogController = (SyncDialogController) this.payloadC;
                // Stores the new progress dialog on the controller, replacing any earlier one.
                syncDialogController.dialog = syncDialogController.createProgressDialog((String) this.payloadB, (String) this.payloadA, null);
                return;
            case 6:
                RequestConfig requestConfig = ((AdRequest) this.payloadB).config;
                // Only the request's config goes to the loader; the listener is passed to execute
                // so that it receives the loaded result.
                new ConfigLoader(0, (Context) this.payloadA, requestConfig).execute((LoadListener) this.payloadC);
                return;
            case 7:
                AnalyticsForwarder forwarder = (AnalyticsForwarder) this.payloadB;
                FormatData formatData = (FormatData) this.payloadA;
                FormatExtras formatExtras = (FormatExtras) this.payloadC;
                forwarder.getClass();
                String descriptorTag = AudioDescriptorEntry.tag;
                // The event is scheduled under the scheduler's current context, and the action is
                // built with that same context; case 24 repeats this with code 1009 and a
                // different action class.
                EventScheduler scheduler = forwarder.holder.service.taskQueue;
                EventContext eventContext = scheduler.currentContext();
                scheduler.schedule(eventContext, 1017, new EventAction(eventContext, formatData, formatExtras));
                return;
            case 8:
                QueuedRequest queuedRequest = (QueuedRequest) this.payloadB;
                Object requestLock = queuedRequest.lock;
                synchronized (requestLock) {
                }
                CustomTabsBuilder customTabsBuilder = (CustomTabsBuilder) this.payloadA;
                ResponseData responseData = (ResponseData) customTabsBuilder.extra;
                // Without extra response data the builder's primary value is delivered through the
                // request itself; otherwise the delivery channel is read under the request's lock
                // and given the extra data.
                if (responseData == null) {
                    queuedRequest.deliver(customTabsBuilder.primary);
                } else {
                    DeliveryChannel deliveryChannel;
                    synchronized (requestLock) {
                        deliveryChannel = queuedRequest.deliveryChannel;
                    }
                    deliveryChannel.deliver(responseData);
                }
                // A flagged response leaves the request marked intermediate, otherwise it is
                // marked done; the optional runnable in payloadC runs only after that marking.
                if (customTabsBuilder.flag) {
                    queuedRequest.markIntermediate("intermediate-response");
                } else {
                    queuedRequest.markDone("done");
                }
                Runnable runnable = (Runnable) this.payloadC;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 9:
                PageTextCallback pageTextCallback = (PageTextCallback) this.payloadB;
                WebView webView = (WebView) this.payloadA;
                // With JavaScript disabled nothing is evaluated and the callback is never invoked.
                if (webView.getSettings().getJavaScriptEnabled()) {
                    try {
                        // The script returns an object holding the body's innerText, which the
                        // prebuilt callback receives.
                        webView.evaluateJavascript("(function() { return  {text:document.body.innerText}})();", pageTextCallback);
                        break;
                    } catch (Throwable unused) {
                        // If evaluation throws, the callback is still invoked once, with an empty
                        // value, instead of never.
                        pageTextCallback.onReceiveValue("");
                        return;
                    }
                }
                break;
            case 10:
                CookieRequest cookieRequest = (CookieRequest) this.payloadB;
                Bundle bundle = (Bundle) this.payloadA;
                AdLoadCallback adLoadCallback = (AdLoadCallback) this.payloadC;
                CookieSupport cookieSupport = AppGlobals.instance.cookieSupport;
                Context context = cookieRequest.context;
                cookieSupport.getClass();
                CookieManager cookieManager = CookieSupport.getCookieManager();
                // The flag is true only when a cookie manager exists and accepts third-party
                // cookies for the request's url; a null manager gives false.
                bundle.putBoolean("accept_3p_cookie", cookieManager != null && cookieManager.acceptThirdPartyCookies(cookieRequest.url));
                // The bundle, now carrying the cookie flag, is wrapped in a new request built from
                // it and scheduled with the callback.
                SyncCoordinator.scheduleSync(context, new AdRequest((AdRequestBuilder) new AdRequestBuilder(3).withBundle(bundle)), adLoadCallback);
                return;
            case 11:
                PlayerEventListener eventListener = ((PlayerHost) this.payloadC).listener;
                // With no listener the error report is dropped.
                if (eventListener != null) {
                    eventListener.log("error", "what", (String) this.payloadB, "extra", (String) this.payloadA);
                    return;
                }
                return;
            case 12:
                ((ScriptHost) this.payloadB).evaluate((String) this.payloadA, (ValueCallback) this.payloadC);
                return;
            case 13:
                StartupReporter startupReporter = (StartupReporter) this.payloadB;
                Context reportContext = (Context) this.payloadA;
                VersionInfo2 versionInfo = (VersionInfo2) this.payloadC;
                AppGlobals globals = AppGlobals.instance;
                globals.clock.getClass();
                // The measured latency covers only the version record call: the start is taken
                // just before it and the end just after, both from elapsedRealtime, so wall-clock
                // changes do not skew it. For example a start of 10000 and an end of 10042 log
                // "42".
                long startMillis = SystemClock.elapsedRealtime();
                globals.versionTracker.record(reportContext, versionInfo.name);
                AppSettings appSettings = AppSettings.instance;
                boolean latencyLoggingEnabled = ((Boolean) appSettings.store.get(FlagKeys.STARTUP_LATENCY_LOGGING)).booleanValue();
                if (latencyLoggingEnabled) {
                    globals.clock.getClass();
                    long latencyMillis = SystemClock.elapsedRealtime() - startMillis;
                    SeekTable logEntry = startupReporter.logBuilder.create();
                    logEntry.put("action", "webview_startup_l");
                    logEntry.put("webview_startup_l", "" + latencyMillis);
                    logEntry.submit();
                }
                // The post-startup task is checked separately, so it runs on the background
                // executor whether or not latency logging is on.
                if (((Boolean) appSettings.store.get(FlagKeys.POST_STARTUP_TASK)).booleanValue()) {
                    ExecutorPool.background.execute(new DeferredRunnable(21, startupReporter));
                    return;
                }
                return;
            case 14:
                ((ActionPublisher) this.payloadB).submit((String) this.payloadA, (EventAction) this.payloadC, null, null);
                return;
            case 15:
                SQLiteDatabase database = (SQLiteDatabase) this.payloadB;
                String[] selectionArgs = {(String) this.payloadA};
                PingCallback pingCallback = (PingCallback) this.payloadC;
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_state", (Integer) 1);
                // Every buffered ping row with this query id gets event_state 1, and the callback
                // is notified only after the update has run.
                database.update("offline_buffered_pings", contentValues, "gws_query_id = ?", selectionArgs);
                PingStore.notifyUpdated(database, pingCallback);
                return;
            case 16:
                RequestRunner.process((RequestContext) this.payloadB, (RequestSpec) this.payloadA, (RequestObserver) this.payloadC);
                return;
            case 17:
                OnceGuard onceGuard = (OnceGuard) this.payloadB;
                StateNotifier stateNotifier = (StateNotifier) this.payloadA;
                StateEvent stateEvent = (StateEvent) this.payloadC;
                // compareAndSet moves started from false to true a single time, so across all
                // runnables sharing this guard the notifier fires at most once and later runs do
                // nothing.
                if (onceGuard.started.compareAndSet(false, true)) {
                    stateNotifier.notify(stateEvent, true);
                    return;
                }
                return;
            case 18:
                ParamCollector paramCollector = (ParamCollector) this.payloadB;
                HashMap paramMap = (HashMap) this.payloadC;
                Context callerContext = (Context) this.payloadA;
                // Order matters: the snapshot goes in first, fill may then overwrite those keys,
                // and "f" and "ctx" are put last so they win over any earlier values.
                paramMap.putAll(paramCollector.source.snapshot());
                paramCollector.fill(paramMap);
                paramMap.put("f", "q");
                paramMap.put("ctx", callerContext);
                return;
            case 19:
                OverlayClient overlayClient = (OverlayClient) this.payloadB;
                DismissRequest dismissRequest = (DismissRequest) this.payloadA;
                ResultSink resultSink = (ResultSink) this.payloadC;
                String callerPackage = overlayClient.packageName;
                try {
                    OverlayService overlayService = (OverlayService) overlayClient.connection.binder;
                    // A null binder means no bound service; the request is then dropped and the
                    // sink is never called.
                    if (overlayService != null) {
                        Bundle dismissBundle = new Bundle();
                        dismissBundle.putString("callerPackage", callerPackage);
                        String sessionToken = dismissRequest.sessionToken;
                        // A blank token or app id is left out of the bundle; others are trimmed,
                        // so " abc " is sent as "abc".
                        if (!OverlayClient.isBlank(sessionToken)) {
                            dismissBundle.putString("sessionToken", sessionToken.trim());
                        }
                        String appId = dismissRequest.appId;
                        if (!OverlayClient.isBlank(appId)) {
                            dismissBundle.putString("appId", appId.trim());
                        }
                        OverlayCallback overlayCallback = new OverlayCallback(overlayClient, resultSink);
                        OverlayServiceProxy serviceProxy = (OverlayServiceProxy) overlayService;
                        Parcel dismissParcel = serviceProxy.obtainParcel();
                        ParcelWriter.writeBundle(dismissParcel, dismissBundle);
                        ParcelWriter.writeCallback(dismissParcel, overlayCallback);
                        // Sent with transaction code 2, while the show path below uses code 1.
                        serviceProxy.transact(dismissParcel, 2);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    // A remote failure is only logged with the caller package and not rethrown;
                    // the sink receives nothing from this path.
                    OverlayClient.logger.error(e, "dismiss overlay display from: %s", callerPackage);
                    return;
                }
            case 20:
                OverlayClient showClient = (OverlayClient) this.payloadB;
                ShowRequest showRequest = (ShowRequest) this.payloadA;
                ResultSink showSink = (ResultSink) this.payloadC;
                String showCallerPackage = showClient.packageName;
                try {
                    OverlayService showService = (OverlayService) showClient.connection.binder;
                    // With no bound service, the request is dropped and showSink is never
                    // called.
                    if (showService != null) {
                        Bundle showBundle = new Bundle();
                        showBundle.putString("callerPackage", showCallerPackage);
                        showBundle.putBinder("windowToken", showRequest.windowToken);
                        String adField = showRequest.adField;
                        if (!OverlayClient.isBlank(adField)) {
                            showBundle.putString("adFieldEnifd", adField.trim());
                        }
                        // Gravity, vertical margin and width come from the request, while
                        // displayMode and triggerMode are fixed at 0.
                        showBundle.putInt("layoutGravity", showRequest.gravity);
                        showBundle.putFloat("layoutVerticalMargin", showRequest.verticalMargin);
                        showBundle.putInt("displayMode", 0);
                        showBundle.putInt("triggerMode", 0);
                        showBundle.putInt("windowWidthPx", showRequest.width);
                        // optional values that are always absent here; each must count as blank
                        if (!OverlayClient.isBlank(null)) {
                            throw new NullPointerException();
                        }
                        if (!OverlayClient.isBlank(null)) {
                            throw new NullPointerException();
                        }
                        String showAppId = showRequest.appId;
                        if (!OverlayClient.isBlank(showAppId)) {
                            showBundle.putString("appId", showAppId.trim());
                        }
                        if (!OverlayClient.isBlank(null)) {
                            throw new NullPointerException();
                        }
                        showBundle.putBoolean("stableSessionToken", true);
                        OverlayCallback showCallback = new OverlayCallback(showClient, showSink);
                        OverlayServiceProxy showProxy = (OverlayServiceProxy) showService;
                        Parcel showParcel = showProxy.obtainParcel();
                        // Unlike dismiss, the caller package is also written as a plain string
                        // ahead of the bundle, so the two parcels differ in layout.
                        showParcel.writeString(showCallerPackage);
                        ParcelWriter.writeBundle(showParcel, showBundle);
                        ParcelWriter.writeCallback(showParcel, showCallback);
                        showProxy.transact(showParcel, 1);
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    // As in dismiss, a remote failure is logged and swallowed.
                    OverlayClient.logger.error(e, "show overlay display from: %s", showCallerPackage);
                    return;
                }
            case 21:
                CookieAwareCache cookieAwareCache = (CookieAwareCache) this.payloadB;
                Object target = this.payloadA;
                Pair pair = (Pair) this.payloadC;
                // A target that is not a WebView, or a missing cookie manager, uses the false key.
                boolean thirdPartyCookies = false;
                if (target instanceof WebView) {
                    Context cacheContext = cookieAwareCache.context;
                    AppGlobals.instance.cookieSupport.getClass();
                    CookieManager webCookieManager = CookieSupport.getCookieManager();
                    if (webCookieManager != null) {
                        thirdPartyCookies = webCookieManager.acceptThirdPartyCookies((WebView) target);
                    }
                }
                HashMap cacheMap = cookieAwareCache.cache;
                Boolean cookieKey = Boolean.valueOf(thirdPartyCookies);
                // Cached entries and waiters are both keyed by the third-party cookie setting, so
                // a result for one setting is never given to a request for the other.
                CachedEntry cachedEntry = (CachedEntry) cacheMap.get(cookieKey);
                if (cachedEntry != null) {
                    AppGlobals.instance.clock.getClass();
                    // An entry is used only while its expiry is strictly later than now: with
                    // expiry 5000, now 4999 delivers at once, while now 5000 falls through to
                    // queuing.
                    if (cachedEntry.expiry > System.currentTimeMillis()) {
                        cookieAwareCache.deliver(cachedEntry, pair, true);
                        return;
                    }
                }
                // Otherwise the pair waits in the pending list for its key, which is created on
                // first use; several waiters for one key share that list.
                HashMap pendingMap = cookieAwareCache.pending;
                List list = (List) pendingMap.get(cookieKey);
                if (list == null) {
                    list = new ArrayList();
                    pendingMap.put(cookieKey, list);
                }
                list.add(pair);
                return;
            case 22:
                PlayerEventBridge eventBridge = (PlayerEventBridge) this.payloadB;
                PeriodSource periodSource = (PeriodSource) this.payloadA;
                PeriodKey periodKey = (PeriodKey) this.payloadC;
                EventScheduler bridgeScheduler = eventBridge.scheduler;
                PeriodList periods = periodSource.periods();
                PlayerState player = bridgeScheduler.player;
                player.getClass();
                PeriodTracker tracker = bridgeScheduler.periodTracker;
                tracker.getClass();
                // The tracker's queue is replaced wholesale by a snapshot of the new period list.
                tracker.queue = PeriodListSnapshot.copyOf(periods);
                // For an empty list, front and playing keep their earlier values.
                if (!periods.isEmpty()) {
                    tracker.front = (PeriodKey) periods.get(0);
                    periodKey.getClass();
                    tracker.playing = periodKey;
                }
                // current is resolved only while it is still null; later runs keep it and only
                // call update with the player's current timeline.
                if (tracker.current == null) {
                    tracker.current = PeriodTracker.resolve(player, (PeriodListSnapshot) tracker.queue, (PeriodKey) tracker.front, (PeriodInfo) tracker.info);
                }
                tracker.update(player.currentTimeline());
                return;
            case 23:
                Pair indexAndPeriod = (Pair) this.payloadA;
                ((EventScheduler) ((ListenerRelay) this.payloadB).holder.target).dispatch(((Integer) indexAndPeriod.first).intValue(), (PeriodKey) indexAndPeriod.second, (LoadDetails) this.payloadC);
                return;
            case 24:
                AnalyticsForwarder deferredForwarder = (AnalyticsForwarder) this.payloadB;
                FormatData deferredFormatData = (FormatData) this.payloadA;
                FormatExtras deferredFormatExtras = (FormatExtras) this.payloadC;
                deferredForwarder.getClass();
                String deferredTag = AudioDescriptorEntry.tag;
                EventScheduler deferredScheduler = deferredForwarder.holder.service.taskQueue;
                EventContext deferredContext = deferredScheduler.currentContext();
                deferredScheduler.schedule(deferredContext, 1009, new DeferredAction(deferredContext, deferredFormatData, deferredFormatExtras));
                return;
            case 25:
                AudioTrack audioTrack = (AudioTrack) this.payloadB;
                Handler handler = (Handler) this.payloadA;
                TrackReleaseListener releaseListener = (TrackReleaseListener) this.payloadC;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Throwable error) {
                    // The listener is notified, here with code 1, only if the handler's thread is
                    // still alive.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new ReleaseNotification(releaseListener, 1));
                    }
                    // Each release decrements the shared count under the lock, whether it
                    // succeeded or failed; when the count reaches zero the shared executor is shut
                    // down and cleared.
                    synchronized (TrackReleaser.lock) {
                        int remaining = TrackReleaser.refCount - 1;
                        TrackReleaser.refCount = remaining;
                        if (remaining == 0) {
                            ExecutorService executorService = TrackReleaser.executor;
                            executorService.getClass();
                            executorService.shutdown();
                            TrackReleaser.executor = null;
                        }
                        // The original error is rethrown after that bookkeeping.
                        throw error;
                    }
                }
                if (handler.getLooper().getThread().isAlive()) {
                    // A successful release is reported with code 0, again only while the handler's
                    // thread is alive.
                    handler.post(new ReleaseNotification(releaseListener, 0));
                }
                synchronized (TrackReleaser.lock) {
                    int remaining = TrackReleaser.refCount - 1;
                    TrackReleaser.refCount = remaining;
                    if (remaining == 0) {
                        ExecutorService executorService = TrackReleaser.executor;
                        executorService.getClass();
                        executorService.shutdown();
                        TrackReleaser.executor = null;
                        return;
                    }
                    return;
                }
            case 26:
                String action = (String) this.payloadA;
                Pair[] extraParams = (Pair[]) this.payloadC;
                PingReporter pingReporter = (PingReporter) this.payloadB;
                pingReporter.getClass();
                // Copying into a new map leaves the reporter's own params untouched; the isEmpty
                // checks also keep null keys and values, which a ConcurrentHashMap rejects, out of
                // it.
                ConcurrentHashMap mergedParams = new ConcurrentHashMap(pingReporter.params);
                if (!TextUtils.isEmpty("action") && !TextUtils.isEmpty(action)) {
                    mergedParams.put("action", action);
                }
                // Later pairs overwrite earlier keys and the action: params {a=1}, action "x" and
                // extras [(b,2),("",3)] yield {a=1, action=x, b=2}.
                while (i < extraParams.length) {
                    Pair param = extraParams[i];
                    String key = (String) param.first;
                    String value = (String) param.second;
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        mergedParams.put(key, value);
                    }
                    i++;
                }
                pingReporter.dispatch(mergedParams);
                return;
            default:
                // Any kind not matched above lands here and passes the event name and data to the
                // source's listener, if one is set.
                EventSource eventSource = (EventSource) this.payloadB;
                String eventName = (String) this.payloadA;
                HashMap eventData = (HashMap) this.payloadC;
                EventSink eventSink = (ScriptEventListener) eventSource.listener;
                if (eventSink != null) {
                    eventSink.onEvent(eventName, eventData);
                    return;
                }
                return;
        }
    }

    // selects which task run() performs with the three payloads
    public final int kind;
    /**
     * Untyped slots whose meaning depends on kind and on the constructor used; run() casts them
     * back, so a wrong pairing fails with ClassCastException when run, not when built.
     */
    public final Object payloadA;
    public final Object payloadB;
    public final Object payloadC;
}

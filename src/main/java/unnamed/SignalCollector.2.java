package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two modes share these fields, chosen by constructor: signal mode (AdapterSource) and clock mode
 * (PlaybackClock). Each field holds a different type per mode, so calling a method of the other
 * mode's interface fails on the casts.
 */
public final class SignalCollector implements AdapterSource, PlaybackClock {
    public final Object clockHolder;         // AdapterConfig; or MediaClockImpl in clock mode
    public final Object adapterName;         // String; or ServiceParams in clock mode
    public Object pendingRenderer;           // List of Bundle; or RendererHolder
    public Object rendererClock;             // Bundle; or PlaybackClock
    public boolean standalone;               // clock mode: the standalone clock is in use
    public boolean enabled;

    // Clock mode: starts on the standalone clock with default playback settings
    public SignalCollector(ServiceParams params) {
        this.adapterName = params;
        MediaClockImpl standaloneClock = new MediaClockImpl();
        standaloneClock.playbackParameters = PlaybackSettings.DEFAULT;
        this.clockHolder = standaloneClock;
        this.standalone = true;
    }

    // Signal mode: collects signals for one adapter
    public SignalCollector(AdapterConfig config, String adapterClassName, List tokens,
                           Bundle extras, boolean isRewardedInterstitial, boolean isRtbPath) {
        this.clockHolder = config;
        this.adapterName = adapterClassName;
        this.pendingRenderer = tokens;
        this.rendererClock = extras;
        this.standalone = isRewardedInterstitial;
        this.enabled = isRtbPath;
    }

    /**
     * Creates the RTB adapter for the adapter name, lets it generate signals for a
     * SignalCallback and returns the result that the callback completes.
     */
    @Override
    public ResultFuture collectSignals() {
        AdapterConfig config = (AdapterConfig) clockHolder;
        String className = (String) adapterName;
        List tokens = (List) pendingRenderer;
        Bundle extras = (Bundle) rendererClock;
        boolean rewardedInterstitial = this.standalone;
        boolean rtbPath = this.enabled;

        SignalResult result = new SignalResult();

        // Create the RTB adapter, through the adapter cache unless the flag turns that off
        RtbAdapter adapter;
        // The cache path is taken only when rtbPath is set and the pool flag is off. A new adapter
        // is created on every call and replaces the cached one under className. If creation
        // throws, an adapter cached earlier under that name is still used.
        if (rtbPath && !((Boolean) AdClientSingletons.instance.flags.get(
                AdapterPoolKeys.rtbPoolEnabled)).booleanValue()) {
            RtbAdapterCache cache = config.adapterCache;
            try {
                RtbAdapter created = cache.creator.createRtbAdapter(className);
                cache.adapters.put(className, created);
            } catch (RemoteException e) {
                AdLogger.error("Couldn't create RTB adapter : ", e);
            }
            ConcurrentHashMap adapters = cache.adapters;
            if (adapters.containsKey(className)) {
                adapter = (RtbAdapter) adapters.get(className);
            } else {
                adapter = null;
            }
        } else {
            try {
                adapter = config.factory.createRtbAdapter(className);
            } catch (RemoteException e) {
                AdLogger.error("Couldn't create RTB adapter : ", e);
                adapter = null;
            }
        }

        if (adapter == null) {
            // Adapter instantiation failed; report error via signal result
            boolean errorTextEnabled = ((Boolean) AdClientSingletons.instance.flags.get(
                    AdapterPoolKeys.signalErrorText)).booleanValue();
            int callId = SignalCallback.instanceCount;
            synchronized (SignalCallback.class) {
                JSONObject errorPayload = new JSONObject();
                try {
                    errorPayload.put("name", className);
                    if (errorTextEnabled) {
                        errorPayload.put("signal_error", "Adapter failed to instantiate");
                    }
                    if (((Boolean) AdClientSingletons.instance.flags.get(
                            AdapterPoolKeys.signalErrorCode)).booleanValue()) {
                        errorPayload.put("signal_error_code", 1);
                    }
                    // The result is completed with an error payload that names the adapter, so the
                    // caller receives a resolved result even though no adapter exists.
                    result.resolve(errorPayload);
                } catch (JSONException e) {
                    // ignore
                }
            }
            return result;
        }

        // Build a SignalCallback wrapping the adapter name, adapter, result future, and elapsed-time start
        long startMs = SystemClock.elapsedRealtime();
        SignalCallback callback = new SignalCallback(className, adapter, result, startMs);

        // Schedule a timeout task if timeouts are enabled
        if (((Boolean) AdClientSingletons.instance.flags.get(AdapterPoolKeys.timeoutEnabled)).booleanValue()) {
            ScheduledExecutorService scheduler = config.scheduler;
            // Scheduled before the adapter is asked, so it runs on the scheduler thread even while
            // a synchronous generateSignals call blocks. The flag value is in milliseconds.
            scheduler.schedule(new TimeoutTask2(16, callback),
                    ((Long) AdClientSingletons.instance.flags.get(AdapterPoolKeys.timeoutMillis)).longValue(),
                    TimeUnit.MILLISECONDS);
        }

        // In signal mode, standalone holds the rewarded-interstitial flag, not a clock state.
        if (rewardedInterstitial) {
            // Async path: use SignalTask if the feature flag is enabled
            boolean asyncEnabled = ((Boolean) AdClientSingletons.instance.flags.get(
                    AdapterPoolKeys.asyncSignalEnabled)).booleanValue();
            if (asyncEnabled) {
                // Submit a SignalTask to the background task manager
                SignalTask signalTask = new SignalTask(config, adapter, extras, tokens, callback, result);
                config.source.submit(signalTask);
            } else {
                // Synchronous: call the adapter directly
                Context context = config.context;
                AdapterContext adapterContext = new AdapterContext(context);
                // Only the first token is passed; an empty tokens list throws
                // IndexOutOfBoundsException here.
                Bundle firstToken = (Bundle) tokens.get(0);
                adapter.generateSignals(adapterContext, config.options, extras, firstToken,
                        config.config.settings, callback);
            }
        } else {
            // Finish the callback right away without asking the adapter for signals
            synchronized (callback) {
                if (!callback.finished) {
                    // Try to add an error code if the flag is set
                    try {
                        if (((Boolean) AdClientSingletons.instance.flags.get(
                                AdapterPoolKeys.signalErrorCode)).booleanValue()) {
                            // Code 0 marks a skipped adapter; the instantiation failure above uses
                            // 1.
                            callback.payload.put("signal_error_code", 0);
                        }
                    } catch (JSONException e) {
                        // ignore
                    }
                    callback.listener.resolve(callback.payload);
                    callback.finished = true;
                }
            }
        }

        return result;
    }

    // --- PlaybackClock implementation ---

    @Override
    public void setPlaybackParameters(PlaybackSettings params) {
        // The renderer clock may adjust the requested settings, so the standalone clock copies
        // back what it reports. This keeps getPlaybackParameters consistent whichever clock
        // answers.
        Object obj = this.rendererClock;
        if (obj != null) {
            PlaybackClock rendererMediaClock = (PlaybackClock) obj;
            rendererMediaClock.setPlaybackParameters(params);
            // Read back the settings the renderer clock actually applied
            PlaybackSettings rendererParams = ((PlaybackClock) this.rendererClock).getPlaybackParameters();
            ((MediaClockImpl) this.clockHolder).setPlaybackParameters(rendererParams);
        } else {
            ((MediaClockImpl) this.clockHolder).setPlaybackParameters(params);
        }
    }

    /**
     * Enables a renderer's media clock.
     * Sets pendingRenderer to the incoming renderer and rendererClock to the
     * clock the renderer exposes, then hands the current playback settings to that clock.
     */
    public void enableRendererClock(RendererHolder renderer) throws RendererException {
        // Ask the renderer for its clock implementation
        PlaybackClock newClock = renderer.getMediaClock();
        // A renderer without a clock is ignored, and enabling the clock already in use does
        // nothing.
        if (newClock == null) return;
        if (newClock == this.rendererClock) return;

        // Only one renderer clock may be active at a time; a second one is refused without
        // changing any state.
        if (this.rendererClock != null) {
            // Cannot enable two renderer clocks simultaneously
            RendererException e = new RendererException(2,
                    new IllegalStateException("Multiple renderer media clocks enabled."),
                    1000);
            throw e;
        }

        // Both fields are set before the settings are pushed, so the new clock counts as active
        // even if that push throws.
        this.rendererClock = newClock;
        this.pendingRenderer = renderer;

        // Propagate the stored playback settings to the new renderer clock
        PlaybackSettings currentParams = ((MediaClockImpl) this.clockHolder).playbackParameters;
        ((RendererClockSink) newClock).setPlaybackParameters(currentParams);
    }

    @Override
    public long getPositionUs() {
        // Nothing here clears standalone, so the standalone clock keeps answering even after a
        // renderer clock is enabled. With standalone false, rendererClock must be non-null.
        if (this.standalone) {
            return ((MediaClockImpl) this.clockHolder).getPositionUs();
        }
        PlaybackClock rc = (PlaybackClock) this.rendererClock;
        return rc.getPositionUs();
    }

    @Override
    public PlaybackSettings getPlaybackParameters() {
        Object rc = this.rendererClock;
        if (rc != null) {
            return ((PlaybackClock) rc).getPlaybackParameters();
        }
        return ((MediaClockImpl) this.clockHolder).playbackParameters;
    }

    @Override
    public boolean isRendererClockOff() {
        // Same precondition as getPositionUs: with standalone false, rendererClock must be set.
        if (this.standalone) return false;
        PlaybackClock rc = (PlaybackClock) this.rendererClock;
        return rc.isRendererClockOff();
    }
}

/*
 * Builds signal maps for SignalSource callers. Three of the collect methods take a snapshot map
 * from the CacheProvider, then add a version, a Throwable and an "int" value derived from futures
 * stored in that snapshot. collectBasic returns only the Throwable. The version name and both
 * timeouts are read from SignalSettings once, at construction.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SignalCollector implements SignalSource {

    public final Context context;
    public final String versionName;
    public final long gsTimeout;
    public final long aiTimeout;
    public final CacheProvider cacheProvider;

    public SignalCollector(Context context, SignalSettings settings, CacheProvider cacheProvider) {
        this.context = context;
        this.versionName = settings.getVersionName();
        this.gsTimeout = settings.getGsTimeoutMillis();
        this.aiTimeout = settings.getAiTimeoutMillis();
        this.cacheProvider = cacheProvider;
    }

    @Override
    public HashMap collectBasic() {
        HashMap customSignals = new HashMap<>();
        customSignals.put("t", new Throwable());
        return customSignals;
    }

    @Override
    public HashMap collectFull() {
        HashMap customSignals = cacheProvider.snapshot();
        addCollectedFields(customSignals);
        return customSignals;
    }

    @Override
    public HashMap collectWithContext() {
        HashMap customSignals = cacheProvider.snapshotForContext(this.context, null);
        addCollectedFields(customSignals);
        return customSignals;
    }

    @Override
    public HashMap collectDefault() {
        HashMap customSignals = cacheProvider.defaultSnapshot();
        addCollectedFields(customSignals);
        return customSignals;
    }

    /**
     * Changes the given map in place. "int" gets the "gs" value when it has more than one
     * character; otherwise it gets a non-empty "ai" string, and failing both it gets "E". For
     * example, a "gs" value of "x" is too short, so an "ai" value of "abc" is stored instead.
     */
    public void addCollectedFields(HashMap customSignals) {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        customSignals.put("v", versionName);
        // This replaces any "t" from the snapshot; the Throwable records the stack trace of the
        // current call.
        customSignals.put("t", new Throwable());

        String result;
        try {
            Future gsFuture = (SignalFuture) customSignals.get("gs");
            // From API level 31 the future is read only once it is done, so there is no waiting.
            // Below that level the read may block for up to gsTimeout milliseconds.
            if (gsFuture != null && (Build.VERSION.SDK_INT < 31 || gsFuture.isDone())) {
                SignalInfo signalInfo = (SignalInfo) gsFuture.get(gsTimeout, timeUnit);
                if (signalInfo == null || signalInfo.getValue().length() <= 1) {
                    result = "E";
                } else {
                    result = signalInfo.getValue();
                }
            } else {
                result = "E";
            }
        } catch (ClassCastException | InterruptedException | ExecutionException | TimeoutException e) {
            result = "E";
        }

        if (result.equals("E")) {
            try {
                Future aiFuture = (SignalFuture) customSignals.get("ai");
                // The "ai" future is waited on at any API level, for up to aiTimeout milliseconds.
                if (aiFuture != null) {
                    String value = (String) aiFuture.get(aiTimeout, timeUnit);
                    if (!StringChecks.isNullOrEmpty(value)) {
                        result = value;
                    }
                }
            } catch (InterruptedException | ExecutionException | ClassCastException | TimeoutException ignored) {
                // the fallback value "E" is kept
            }
        }

        customSignals.put("int", result);
    }
}

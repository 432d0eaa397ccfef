/*
 * Turns the value of a finished step into a follow-up remote call. It asks the service behind the
 * target's connector for either a primary fetch or a fallback fetch, using the stored extras and
 * code. The resulting future is then chained through an ExtrasMapper on the target's executor. The
 * mode decides which type the target and the incoming value must have.
 */
package unnamed;

import android.os.BaseBundle;

public final class ContinuationFunction implements FutureMapper
{
    /**
     * Selects the branch in transform. 0 casts target to a SignalLoader, expects a LoadResult and
     * calls fetch with mapper mode 1. Any other value casts target to a SizeFormatter, expects a
     * Throwable and calls fetchFallback with mapper mode 2.
     */
    public final int mode;
    public final Object target;
    public final RequestParcel extras;
    public final int code;

    public ContinuationFunction(final Object target, final RequestParcel extras, final int code, final int mode) {
        this.mode = mode;
        this.target = target;
        this.extras = extras;
        this.code = code;
    }

    @Override
    public final eo transform(final Object o) {
        final int mode = this.mode;
        final int code = this.code;
        final RequestParcel extras = this.extras;
        final Object target = this.target;
        switch (mode) {
            default: {
                final SizeFormatter formatter = (SizeFormatter) target;
                final Throwable error = (Throwable)o;
                // Null extras, or extras with no network bundle, skip the flag but still reach the
                // fallback call with the same extras.
                if (extras != null) {
                    final BaseBundle networkExtras = extras.networkExtras;
                    if (networkExtras != null) {
                        networkExtras.putBoolean("", true);
                    }
                }
                return v4.transform(((RemoteService)((ServiceConnector)formatter.connector).getService()).fetchFallback(extras, code), new ExtrasMapper(extras, 2), (TaskExecutor)formatter.executor);
            }
            case 0: {
                final SignalLoader loader = (SignalLoader)target;
                final LoadResult result = (LoadResult)o;
                // Same guard as the other branch: the flag is set only when a network bundle
                // exists, before the primary fetch is issued.
                if (extras != null) {
                    final BaseBundle networkExtras = extras.networkExtras;
                    if (networkExtras != null) {
                        networkExtras.putBoolean("", true);
                    }
                }
                return v4.transform(((RemoteService)((ServiceConnector)loader.connector).getService()).fetch(extras, code), new ExtrasMapper(extras, 1), (TaskExecutor)loader.executor);
            }
        }
    }
}

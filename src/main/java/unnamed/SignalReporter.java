/*
 * Collects one load signal and reports it through a SignalSink. Each event first checks the
 * reporting flag at call time, so turning it off mid-load stops later steps. onRequested starts
 * the builder. onFailed records the error text and failure, and onLoaded records success, and both
 * then hand the same builder to the sink. Display and dismiss events are ignored.
 */
package unnamed;

import android.content.Context;

public final class SignalReporter implements LoadEventListener, RequestEventListener, ErrorEventListener {
    /**
     * Receives the signal when it is finished.
     */
    public final SignalSink callback;

    /**
     * The signal being built.
     */
    public final SignalBuilder builder;

    /**
     * Public constructor for a signal collector.
     *
     * @param context Android context.
     * @param callback Receives the finished signal.
     */
    public SignalReporter(final Context context, final SignalSink callback)
    {
        this.callback = callback;
        this.builder = SignalBuilder.create(13, context);
    }

    @Override
    public final void onRequested()
    {
        if((Boolean) FeatureFlags.reportingEnabled.get())
        {
            this.builder.start();
        }
    }

    @Override
    public final void onFailed(final ErrorInfo error)
    {
        if((Boolean) FeatureFlags.reportingEnabled.get())
        {
            // The error's details are turned to a string and stored as the error message before
            // the failure is reported.
            String msg = error.details().toString();
            this.builder.setError(msg);
            this.builder.setSuccess(false);
            this.callback.report(this.builder);
        }
    }

    @Override
    public final void onLoaded(){
        if((Boolean) FeatureFlags.reportingEnabled.get())
        {
            this.builder.setSuccess(true);
            this.callback.report(this.builder);
        }
    }

    @Override
    public final void onDisplayed() {}

    @Override
    public final void onDismissed() {}
}

package unnamed;

import android.os.ConditionVariable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

/**
 * Sends error events through an {@link EventLogger}.
 */
public final class CrashReporter {

    /**
     * Shared by all instances; every reportEvent blocks on it and waits until it is opened.
     */
    public static final ConditionVariable initialized = new ConditionVariable();

    public static volatile EventLogger logClient = null;

    public static volatile Random random = null;

    public volatile Boolean enabled;

    public final ReportingEnvironment host;

    /**
     * Returns before initialization has run; reportEvent waits on initialized instead.
     */
    public CrashReporter(ReportingEnvironment opener) {
        host = opener;

        // Initialization runs on the environment's executor
        opener.executor.execute(new ReporterInitTask(1, this));
    }

    /**
     * Report an event.
     *
     * @param eventCode code set on the sent event
     * @param subCode secondary code, ignored when -1
     * @param time time value stored in the event
     * @param message optional message
     * @param exception optional exception whose stack trace and class are sent
     */
    public final void reportEvent(int eventCode, int subCode, long time, String message, Exception exception) {
        // Any exception, including one from sending, is swallowed, so reporting never throws to
        // the caller.
        try {
            // Wait until initialization has finished
            initialized.block();

            // We send nothing if reporting is disabled
            if (enabled == null || !enabled || logClient == null) {
                return;
            }

            final MessageBuilder h = CrashEvent.newBuilder();

            String packageName = host.context.getPackageName();
            // Every write to h.instance is preceded by copyOnWrite(); new fields follow the same
            // pairing.
            h.copyOnWrite();
            ((CrashEvent) h.instance).setPackageName(packageName);
            h.copyOnWrite();
            ((CrashEvent) h.instance).setTime(time);
            if (message != null) {
                h.copyOnWrite();
                ((CrashEvent) h.instance).setMessage(message);
            }
            // Stack trace and class name are sent only together, and only when an exception is
            // given.
            if (exception != null) {
                StringWriter sw = new StringWriter();
                exception.printStackTrace(new PrintWriter(sw));
                String exceptionTrace = sw.toString();
                h.copyOnWrite();
                ((CrashEvent) h.instance).setStackTrace(exceptionTrace);
                String exceptionClass = exception.getClass().getName();
                h.copyOnWrite();
                ((CrashEvent) h.instance).setExceptionClass(exceptionClass);
            }

            EventLogger client = logClient;
            byte[] bytes = ((CrashEvent) h.build()).toByteArray();
            LogEvent p = new LogEvent(client, bytes);
            p.eventCode = eventCode;
            // -1 means no sub-code, and the event's subCode field is left unset.
            if (subCode != -1) {
                p.subCode = subCode;
            }
            // Send the event
            p.send();
        } catch (Exception e) {
            // Reporting failures are ignored
        }
    }
}

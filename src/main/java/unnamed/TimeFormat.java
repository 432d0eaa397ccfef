package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps for the scheduler's log lines.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    /**
     * @param millis a time in ms, or a negative value for none
     * @return the time as ISO text with its millis, or "none"
     */
    public static String format(long millis) {
        if (millis < 0L) {
            return "none(" + millis + ")";
        }
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis)) + "(" + millis + ")";
    }
}

package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts a run's outcome notification in place of the foreground one (id 41001).
 */
public final class OutcomeNotifier {
    public final Context context;

    public OutcomeNotifier(Context context) {
        this.context = context;
    }

    /** Shows the notification. */
    public final void post(Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notification != null) {
            manager.notify(41001, notification);
        }
    }
}

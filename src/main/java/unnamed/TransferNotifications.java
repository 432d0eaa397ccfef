package unnamed;

import android.app.Notification;
import android.app.Service;

import androidx.core.app.NotificationCompat;

import alretor.andsmb.R;

/**
 * Notifications of TransferForegroundService.
 */
public final class TransferNotifications {
    private TransferNotifications() {
    }

    /** True for the sync actions (MANUAL_SYNC, SCHEDULED_SYNC_ALARM, ...). */
    public static boolean isSyncAction(String action) {
        return action != null && action.contains("SYNC");
    }

    /** The outcome notification of a run: the service label and the outcome's message. */
    public static Notification buildOutcomeNotification(Service service, String action, SyncResult2 outcome) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "transfer_notification_channel");
        builder.setSmallIcon(BuildInfoHelper.notificationIcon);
        builder.setContentTitle(service.getText(isSyncAction(action) ? R.string.sync_service_label : R.string.local_service_label));
        builder.setContentText(outcome.message);
        builder.setAutoCancel(true);
        return builder.build();
    }
}

package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Enters the foreground with the data-sync type (API 29 and later).
 */
public final class ForegroundStarter {
    private ForegroundStarter() {
    }

    /** startForeground(41001, notification, dataSync). */
    public static void start(Service service, Notification notification) {
        service.startForeground(41001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}

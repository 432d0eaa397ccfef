package alretor.andsmb.widget;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import alretor.andsmb.modern.TransferForegroundService;

import unnamed.ServiceStarter;
import unnamed.SyncRequest;
import unnamed.DebugLog;

/**
 * Receives widget sync broadcasts, reports the sync status to the widget and
 * launches the foreground sync service.
 */
public class ModernWidgetSyncReceiver extends BroadcastReceiver {
    private static final String TAG = "alretor.andsmb.widget.ModernWidgetSyncReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!"alretor.andsmb.widget.action.SYNC".equals(intent.getAction())) {
            DebugLog.debug(TAG, "Ignoring broadcast action=" + intent.getAction());
            return;
        }

        String alias = extractAlias(intent);
        if (alias == null) {
            Log.w(TAG, "Widget sync launch ignored because alias extra is missing or invalid.");
            return;
        }

        String accessUrl = "alias://" + alias;
        sendWidgetStatus(context, "alretor.andsmb.SyncService.action.SYNC_STARTED", alias);
        Intent launchExtras = new Intent();
        if (intent.getExtras() != null) {
            launchExtras.putExtras(intent.getExtras());
        }
        launchExtras.putExtra("smb_url", accessUrl);
        launchExtras.putExtra("syncnotificationreport", "true");

        // Because the source is "widget", the service keeps an outcome notification even after a
        // successful run.
        SyncRequest request = SyncRequest.fromIntent(launchExtras, "widget");
        Intent serviceIntent = new Intent(context, TransferForegroundService.class);
        serviceIntent.setAction("alretor.andsmb.modern.action.MANUAL_SYNC");
        serviceIntent.putExtra("alretor.andsmb.modern.extra.REQUEST_SOURCE", request.source);
        serviceIntent.putExtra("alretor.andsmb.modern.extra.SYNC_REQUEST", request);

        // The specific catches come first; each is a RuntimeException, so the last clause reports
        // any other runtime failure the same way.
        try {
            Log.i(TAG, "Launching widget-triggered sync for alias=" + alias);
            ServiceStarter.startForeground(context, serviceIntent);
        } catch (ForegroundServiceStartNotAllowedException ex) {
            reportLaunchFailure(context, alias, ex);
        } catch (SecurityException ex) {
            reportLaunchFailure(context, alias, ex);
        } catch (IllegalStateException ex) {
            reportLaunchFailure(context, alias, ex);
        } catch (RuntimeException ex) {
            reportLaunchFailure(context, alias, ex);
        }
    }

    private static String extractAlias(Intent intent) {
        String rawUrl = intent.getStringExtra("smb_url");
        if (rawUrl == null || !rawUrl.startsWith("alias://")) {
            return null;
        }
        String alias = rawUrl.substring("alias://".length()).trim();
        return alias.length() == 0 ? null : alias;
    }

    public static void reportLaunchFailure(Context context, String alias, RuntimeException ex) {
        // A null or blank message falls back to the exception's toString so the log always names a
        // reason.
        String reason = ex.getMessage();
        if (reason == null || reason.trim().isEmpty()) {
            reason = ex.toString();
        }
        Log.w(TAG, "Unable to start widget foreground sync for alias=" + alias + ": " + reason);
        sendWidgetStatus(context, "alretor.andsmb.SyncService.action.SYNC_FAILED", alias);
    }

    public static void sendWidgetStatus(Context context, String action, String reports) {
        // No broadcast is sent for a null context or an empty alias; the alias must not be null.
        if (context == null || reports.length() <= 0) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setClass(context, SyncMediumAppWidgetProvider.class);
        intent.putExtra("reports", reports);
        context.sendBroadcast(intent);
    }
}

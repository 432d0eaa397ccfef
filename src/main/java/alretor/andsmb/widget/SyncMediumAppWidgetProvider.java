/*
 * Keeps the home-screen sync widgets in step with the bookmarks saved in the "andsmb" preferences.
 * A widget id is linked to a bookmark through that bookmark's widgetId field. updateWidgets finds
 * the bookmark for an id and copies its name, last sync time and sync settings into a WidgetState.
 * updateWidget renders that state through buildRemoteViews and pushes it to the AppWidgetManager.
 * onReceive reacts to the sync service's broadcasts by reloading each bookmark named in the
 * "reports" extra and redrawing its widget with a status, while onDeleted and onDisabled undo the
 * link by blanking widgetId on the affected bookmarks.
 */
package alretor.andsmb.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import alretor.andsmb.R;
import alretor.andsmb.SettingsActivity;

import unnamed.ConnectionSettings;
import unnamed.TextTrim;
import unnamed.DebugLog;
import unnamed.WidgetState;

/**
 * Widget provider.
 */
public class SyncMediumAppWidgetProvider extends AppWidgetProvider {

    /**
     * Fallback for the "appWidgetId" extra in onReceive, where the value is only written to the
     * log.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Formats ids for log lines. Each value is followed by a space, so {3, 7} becomes "[3 7 ";
     * that trailing space goes through TextTrim.strip, then "]" is appended. An empty array leaves
     * "[" with no trailing space and gives "[]". A null array returns null, which the callers'
     * string concatenation prints as "null".
     */
    public static String intArrayToString(final int[] a) {
        if (a != null) {
            String ret = "[";
            for (int i = 0; i < a.length; i++) {
                String str = String.valueOf(a[i]);
                ret += str + " ";
            }
            if (ret.endsWith(" ")) {
                ret = TextTrim.strip(ret, 0, 1);
            }
            ret += "]";
            return ret;
        } else {
            return null;
        }
    }


    // Build remote views
    public static RemoteViews buildRemoteViews(Context context, WidgetState widgetState) {
        // Builds one widget's views purely from the WidgetState, reading no preferences, so
        // callers must fill the state first. The configure icon gets a click intent on every call,
        // while the sync button gets one only when a bookmark name is present.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sync_medium);
        // Init params
        String bookmarkName = null;
        String syncLabel = null;
        long syncLastUpdateTime = -1;
        int syncLastResultCode = -1;
        String syncLocalPath = null;
        String syncCodeAlias = null;
        String syncLastResultLabel = null;
        // With no bookmark name, no click intent is set on the sync button, so a widget not linked
        // to a bookmark responds only through its configure icon.
        bookmarkName = (String) widgetState.bookmarkName;
        if (bookmarkName != null && bookmarkName.length() > 0) {
            syncCodeAlias = (String) widgetState.syncCodeAlias;
            syncLabel = (String) widgetState.syncLabel;
            // When both sync settings are present, the button broadcasts straight to
            // ModernWidgetSyncReceiver. Otherwise it opens SettingsActivity to run the sync action
            // for this bookmark and close afterwards.
            if (syncCodeAlias != null && syncCodeAlias.length() > 0 && syncLabel != null && syncLabel.length() > 0) {
                // Sync PendingIntent
                Intent syncIntent = new Intent(context, ModernWidgetSyncReceiver.class);
                syncIntent.setAction("alretor.andsmb.widget.action.SYNC");
                syncIntent.putExtra("smb_url", "alias://" + bookmarkName);
                syncIntent.putExtra("syncnotificationreport", "true");
                // The widget id is the request code, so each widget keeps its own PendingIntent.
                // FLAG_UPDATE_CURRENT replaces the extras when an equal intent is rebuilt, and
                // FLAG_IMMUTABLE stops the receiving side from changing the intent.
                PendingIntent syncPendingIntent = PendingIntent.getBroadcast(context, widgetState.widgetId, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_sync_medium_button_id, syncPendingIntent);
            } else {
                // Configuring using the selected profile
                Intent installIntent = new Intent(context, SettingsActivity.class);
                // The timestamped action makes this Intent differ from the configure Intent built
                // below, which uses the same request code, so the two activity PendingIntents are
                // not matched as one.
                installIntent.setAction("syncwidget-sync-" + System.currentTimeMillis());
                installIntent.putExtra("action_id", SettingsActivity.SYNC_ACTION_ID);
                installIntent.putExtra("close_after_action_id", "true");
                if (bookmarkName.length() > 0) {
                    installIntent.putExtra("smb_url", "alias://" + bookmarkName);
                }
                PendingIntent installPendingIntent = PendingIntent.getActivity(context, widgetState.widgetId, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_sync_medium_button_id, installPendingIntent);
            }
        }
        // Configure
        Intent configureIntent = new Intent(context, SettingsActivity.class);
        // This intent is built even when no bookmark is linked; the smb_url extra is then left
        // out.
        configureIntent.setAction("syncwidget-" + System.currentTimeMillis());
        if (bookmarkName != null && bookmarkName.length() > 0) {
            configureIntent.putExtra("smb_url", "alias://" + bookmarkName);
        }
        PendingIntent configurePendingIntent = PendingIntent.getActivity(context, widgetState.widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_sync_medium_configure_id, configurePendingIntent);
        // Update display
        String labelInfo = "";
        if (bookmarkName != null) {
            labelInfo = bookmarkName;
        }
        views.setTextViewText(R.id.widget_sync_medium_alias_id, labelInfo);
        String labelDateInfo = "";
        // Only positive timestamps are formatted, using the device locale's short date and time
        // styles. -1, which updateWidgets and onReceive store when lastSync is missing or not a
        // number, leaves a run of spaces instead.
        syncLastUpdateTime = widgetState.lastUpdateTime;
        if (syncLastUpdateTime > 0) {
            Format defaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            Format defaultTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            labelDateInfo = defaultDateFormat.format(syncLastUpdateTime) + ", " + defaultTimeFormat.format(syncLastUpdateTime);
        } else {
            labelDateInfo = "                              ";
        }
        // The date string is substituted as argument 0 of the sync_widget_lastdate pattern.
        labelInfo = MessageFormat.format(context.getString(R.string.sync_widget_lastdate), new Object[]{labelDateInfo});
        views.setTextViewText(R.id.widget_sync_medium_lastdate_id, labelInfo);
        views.setImageViewResource(R.id.widget_sync_medium_button_id, R.drawable.syncbutton);
        String labelStatusInfo = "";
        syncLastResultCode = widgetState.resultCode;
        // Code 0 shows the in-progress text and replaces the button image set just above; 1 shows
        // completed and 2 shows failed. Any other value, such as the -1 stored by updateWidgets,
        // takes syncLastResultLabel, which is still null here, and so ends as spaces.
        if (syncLastResultCode == 0) {
            labelStatusInfo = context.getString(R.string.sync_widget_status_inprogress);
            views.setImageViewResource(R.id.widget_sync_medium_button_id, R.drawable.syncbutton_inprogress);
        } else if (syncLastResultCode == 1) {
            labelStatusInfo = context.getString(R.string.sync_widget_status_completed);
        } else if (syncLastResultCode == 2) {
            labelStatusInfo = context.getString(R.string.sync_widget_status_failed);
        } else {
            labelStatusInfo = syncLastResultLabel;
        }
        if (labelStatusInfo == null || labelStatusInfo.length() == 0) {
            labelStatusInfo = "                       ";
        }
        labelInfo = MessageFormat.format(context.getString(R.string.sync_widget_laststatus), new Object[]{labelStatusInfo});
        views.setTextViewText(R.id.widget_sync_medium_laststatus_id, labelInfo);
        syncLocalPath = (String) widgetState.localPath;
        if (syncLocalPath != null && syncLocalPath.length() > 0) {
            try {
                context.getCacheDir().getAbsolutePath();
                views.setImageViewResource(R.id.widget_sync_medium_configure_id, R.drawable.widgeticon32);
            } catch (Exception e) {
                Log.d(alretor.andsmb.widget.SyncMediumAppWidgetProvider.class.getName(), e.getMessage(), e);
                views.setImageViewResource(R.id.widget_sync_medium_configure_id, R.drawable.widgeticon32);
            }
        } else {
            views.setImageViewResource(R.id.widget_sync_medium_configure_id, R.drawable.widgeticon32);
        }
        return views;
    }

    // Update widget
    public synchronized static void updateWidget(Context context, AppWidgetManager appWidgetManager, WidgetState widgetState) {
        // Renders and pushes one widget. The method is synchronized on the class, so it cannot
        // interleave with updateWidgets, which calls it while already holding the same lock.
        RemoteViews views = buildRemoteViews(context, widgetState);
        appWidgetManager.updateAppWidget(widgetState.widgetId, views);
        String logInfo = "Updating widget with id: " + widgetState.widgetId + "(" + (String) widgetState.bookmarkName + ")";
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", logInfo);
    }

    // Update widgets
    public synchronized static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id takes its state from the first bookmark bound to it. When no bookmark is bound,
        // only the id is assigned before drawing.
        if (appWidgetManager != null && appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                int widgetId = appWidgetIds[i];
                // Get widget bookmark
                ConnectionSettings bm = new ConnectionSettings();
                WidgetState widgetState = new WidgetState(0);
                widgetState.widgetId = widgetId;
                SharedPreferences prefs = context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                // The lookup key is the widget id as a decimal string, matching what
                // SyncSettingsActivity.installWidget saves in widgetId.
                ArrayList list = bm.getAliasesForWidget(prefs, String.valueOf(widgetId));
                if (list.size() > 0) {
                    String key = (String) list.get(0);
                    bm.load(prefs, key);
                    long syncLastUpdateTime = -1;
                    String syncLastUpdateTimeStr = bm.lastSync;
                    if (syncLastUpdateTimeStr != null) {
                        long parsedTime = -1;
                        try {
                            // A null lastSync, or one that fails to parse such as "" or "abc",
                            // stays -1, which buildRemoteViews shows as a blank date.
                            parsedTime = Long.parseLong(syncLastUpdateTimeStr);
                        } catch (NumberFormatException e) {
                        }
                        syncLastUpdateTime = parsedTime;
                    }
                    widgetState.lastUpdateTime = syncLastUpdateTime;
                    // -1 is not one of the status codes 0 to 2, so a plain refresh shows no
                    // status; only onReceive sets a real one.
                    widgetState.resultCode = -1;
                    widgetState.bookmarkName = bm.alias;
                    widgetState.localPath = bm.syncLocalDir;
                    widgetState.syncCodeAlias = bm.syncCodeAlias;
                    widgetState.syncLabel = bm.syncLabel;
                }
                updateWidget(context, appWidgetManager, widgetState);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "onUpdate: " + intArrayToString(appWidgetIds));
        // Redraws each id the system passes in from the stored bookmarks.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "onDeleted: " + intArrayToString(appWidgetIds));
        super.onDeleted(context, appWidgetIds);
        // Each bookmark pointing at a removed widget is saved with an empty widgetId. Later sync
        // broadcasts for that bookmark then fail the id parse in onReceive and redraw nothing.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                int widgetId = appWidgetIds[i];
                // Get widget bookmark
                ConnectionSettings bm = new ConnectionSettings();
                SharedPreferences prefs = context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                ArrayList list = bm.getAliasesForWidget(prefs, String.valueOf(widgetId));
                int listSize = list.size();
                String listKey = "";
                if (listSize > 0) {
                    int listIdx = 0;
                    int listCount = list.size();
                    String listKeys = "";
                    while (listIdx < listCount) {
                        String key = (String) list.get(listIdx);
                        bm.load(prefs, key);
                        bm.widgetId = "";
                        bm.save(prefs);
                        listKeys += key + ",";
                        listIdx++;
                    }
                    if (listKeys.endsWith(",")) {
                        // Turns "a,b," into " (a,b)" for the log line; with no bookmarks, listKey
                        // stays empty.
                        listKeys = " (" + listKeys.substring(0, listKeys.length() - 1) + ")";
                    }
                    listKey = listKeys;
                }
                DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "Deleted widget with id: " + widgetId + " " + listKey);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = null;
        int appWidgetId = DEFAULT_ID;
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled before the sync service actions are handled here.
        super.onReceive(context, intent);
        action = intent.getAction();
        appWidgetId = intent.getIntExtra("appWidgetId", DEFAULT_ID);
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "onReceive: " + action + " Extra AppWidgetId: " + String.valueOf(appWidgetId));
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetIdToDelete = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetIdToDelete != AppWidgetManager.INVALID_APPWIDGET_ID) {
                onDeleted(context, new int[]{appWidgetIdToDelete});
            }
        }
        // "reports" is a comma-separated list of bookmark names. StringTokenizer skips empty
        // tokens, so "home,,work" visits home and work.
        if ("alretor.andsmb.SyncService.action.SYNC_STARTED".equals(action) || "alretor.andsmb.SyncService.action.SYNC_STOPPED".equals(action) || "alretor.andsmb.SyncService.action.SYNC_FAILED".equals(action) || "alretor.andsmb.SyncService.action.SYNC_CONFIGURATION".equals(action)) {
            String syncReports = intent.getStringExtra("reports");
            if (syncReports != null && syncReports.length() > 0) {
                SharedPreferences prefs = context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                StringTokenizer stSync = new StringTokenizer(syncReports, ",");
                while (stSync.hasMoreTokens()) {
                    String syncBookmarknameStr = stSync.nextToken();
                    ConnectionSettings bm = new ConnectionSettings();
                    bm.load(prefs, syncBookmarknameStr);
                    long syncWidgetId = -1;
                    String syncWidgetIdStr = bm.widgetId;
                    if (syncWidgetIdStr != null) {
                        long parsedId = -1;
                        try {
                            parsedId = Long.parseLong(syncWidgetIdStr);
                        } catch (NumberFormatException e) {
                        }
                        syncWidgetId = parsedId;
                    }
                    // A bookmark with a missing or empty widgetId keeps -1 and is skipped, so only
                    // linked bookmarks trigger a redraw. The long is cast to int before the test
                    // to match the int widget ids.
                    if ((int) syncWidgetId > 0) {
                        WidgetState widgetState = new WidgetState(0);
                        widgetState.widgetId = (int) syncWidgetId;
                        widgetState.bookmarkName = bm.alias;
                        widgetState.localPath = bm.syncLocalDir;
                        long syncLastUpdateTime = -1;
                        String syncLastUpdateTimeStr = bm.lastSync;
                        if (syncLastUpdateTimeStr != null) {
                            try {
                                syncLastUpdateTime = Long.parseLong(syncLastUpdateTimeStr);
                            } catch (NumberFormatException e) {
                                // Ignore
                            }
                        }
                        widgetState.lastUpdateTime = syncLastUpdateTime;
                        widgetState.syncCodeAlias = bm.syncCodeAlias;
                        widgetState.syncLabel = bm.syncLabel;
                        // SYNC_CONFIGURATION matches none of these branches, so its resultCode is
                        // whatever the WidgetState constructor set.
                        if ("alretor.andsmb.SyncService.action.SYNC_STARTED".equals(action)) {
                            widgetState.resultCode = 0;
                        } else if ("alretor.andsmb.SyncService.action.SYNC_STOPPED".equals(action)) {
                            widgetState.resultCode = 1;
                        } else if ("alretor.andsmb.SyncService.action.SYNC_FAILED".equals(action)) {
                            widgetState.resultCode = 2;
                        }
                        // Update
                        updateWidget(context, appWidgetManager, widgetState);
                    }
                }
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public final void onDisabled(Context context) {
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "onDisabled");
        super.onDisabled(context);
        // onDisabled runs when the last widget of this provider is removed, so every saved
        // bookmark has its widgetId cleared, not only those tied to one id.
        ConnectionSettings bm = new ConnectionSettings();
        SharedPreferences prefs = context.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
        bm.loadAliases(prefs);
        ArrayList list = bm.aliases;
        String listKey = "";
        if (list != null && list.size() > 0) {
            int listIdx = 0;
            int listCount = list.size();
            String listKeys = "";
            while (listIdx < listCount) {
                String key = (String) list.get(listIdx);
                bm.load(prefs, key);
                bm.widgetId = "";
                bm.save(prefs);
                listKeys += key + ",";
                listIdx++;
            }
            if (listKeys.endsWith(",")) {
                listKeys = " (" + listKeys.substring(0, listKeys.length() - 1) + ")";
            }
            listKey = listKeys;
        }
        DebugLog.log("alretor.andsmb.widget.SyncMediumAppWidgetProvider", "Reset widget for: " + listKey);
    }
}

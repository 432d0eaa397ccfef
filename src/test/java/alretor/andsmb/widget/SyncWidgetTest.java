/*
 * Robolectric tests of the medium sync widget. ShadowAppWidgetManager creates a widget instance,
 * and SyncSettingsActivity is launched with the configure action, where the chooser dialog's first
 * item binds it to ALIAS. The widget's current views are then inflated to read their texts and
 * click the sync button. pressSync follows that click to the started service intent, runs
 * TransferForegroundService with it and waits for its work future, so the status and date texts
 * reflect the finished sync. Removal and an unconfigured binding are checked through preferences
 * and the started activity instead.
 */
package alretor.andsmb.widget;

import static alretor.andsmb.SambaTestServer.deleteTree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import alretor.andsmb.R;
import alretor.andsmb.SambaTestServer;
import alretor.andsmb.SettingsActivity;
import alretor.andsmb.modern.TransferForegroundService;
import unnamed.ConnectionSettings;

/**
 * The home-screen sync widget: add and configure it for a connection, run the sync from its
 * button against the local Samba share, see the status, remove it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncWidgetTest {
    static final String ALIAS = "widgetF";
    Application app;
    ShadowAppWidgetManager widgets;
    File local;
    File remote;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Shadow used to create widget instances and inflate each one's current views.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        local = new File(app.getFilesDir(), "widgetF-local");
        local.mkdirs();
        // "widget.txt" in the local folder is the file whose arrival in remote proves the sync
        // ran.
        try (FileOutputStream out = new FileOutputStream(new File(local, "widget.txt"))) {
            out.write("widget".getBytes(StandardCharsets.UTF_8));
        }
        remote = SambaTestServer.newShareFolder("widgetF-");
    }

    @After
    public void tearDown() {
        deleteTree(remote);
        deleteTree(local);
    }

    /**
     * The URL is a parameter so one test can point the connection at an unreachable server.
     */
    void saveConnection(String url) {
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        SambaTestServer.syncConnection(prefs, ALIAS, url, "mirrorlocal", local, remote).save(prefs);
    }

    /** Adds a widget and configures it for ALIAS in its configure activity; returns its id. */
    int addConfiguredWidget() {
        // Creates a widget instance with the medium layout and returns its new id, which the
        // configure intent below carries.
        int id = widgets.createWidget(SyncMediumAppWidgetProvider.class, R.layout.widget_sync_medium);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() takes the activity through create, start and resume, which shows the connection
        // chooser dialog.
        Activity activity = Robolectric.buildActivity(SyncSettingsActivity.class, configure).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first listed connection; the tests save only ALIAS. The positive button then
        // confirms the choice.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the result is checked.
        ShadowLooper.idleMainLooper();
        // The configure activity must end with RESULT_OK and finish, since a widget host keeps a
        // new widget only when configuration returns OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return id;
    }

    String status(String label) {
        // Fills the {0} slot of the last-status string with the label, so comparisons cover the
        // whole displayed text.
        return MessageFormat.format(app.getString(R.string.sync_widget_laststatus), label);
    }

    String text(int widgetId, int viewId) {
        // Inflates the widget's current remote views and returns the text of one view.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Presses the widget's sync button and runs the sync service it starts. */
    void pressSync(int id) throws Exception {
        // The click fires the button's pending intent; idling delivers it, and the started service
        // intent is then taken from the shadow application.
        widgets.getViewFor(id).findViewById(R.id.widget_sync_medium_button_id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no sync started", started);
        assertEquals("alretor.andsmb.modern.action.MANUAL_SYNC", started.getAction());
        assertEquals("widget", started.getStringExtra("alretor.andsmb.modern.extra.REQUEST_SOURCE"));
        // The widget shows "in progress" as soon as the sync is requested, before the service has
        // run.
        assertEquals(status(app.getString(R.string.sync_widget_status_inprogress)),
                text(id, R.id.widget_sync_medium_laststatus_id));
        // Builds the service from the started intent, then calls create and startCommand with
        // flags 0 and start id 1, as the system would.
        TransferForegroundService service = Robolectric.buildService(TransferForegroundService.class, started).create().startCommand(0, 1).get();
        // Advances the main looper by two seconds of clock time so the service's posted steps can
        // start the run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        try {
            // Waits at most 120 s for the run to end.
            service.workFuture.get(120, TimeUnit.SECONDS);
        } catch (CancellationException finished) {
            // finalizeExecution cancels the run's own future when the run ends.
        }
        // Applies the widget updates posted when the run ended, so the status texts below are
        // final.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuredWidgetShowsConnection() {
        saveConnection(SambaTestServer.URL);

        int id = addConfiguredWidget();

        assertEquals(ALIAS, text(id, R.id.widget_sync_medium_alias_id));
    }

    @Test
    public void syncButtonRunsSyncAndShowsDateAndStatus() throws Exception {
        saveConnection(SambaTestServer.URL);
        int id = addConfiguredWidget();

        pressSync(id);

        assertTrue(new File(remote, "widget.txt").exists());
        assertEquals(status(app.getString(R.string.sync_widget_status_completed)),
                text(id, R.id.widget_sync_medium_laststatus_id));
        // Checks that something follows the label's colon once the sync has completed.
        assertFalse(text(id, R.id.widget_sync_medium_lastdate_id).trim().endsWith(":"));
    }

    @Test
    public void unreachableServerShowsFailedStatus() throws Exception {
        // Port 1 on the loopback address has no SMB server, so the sync fails and the widget must
        // show the failed status.
        saveConnection("smb://127.0.0.1:1");
        int id = addConfiguredWidget();

        pressSync(id);

        assertEquals(status(app.getString(R.string.sync_widget_status_failed)),
                text(id, R.id.widget_sync_medium_laststatus_id));
    }

    @Test
    public void removedWidgetLosesItsBinding() {
        saveConnection(SambaTestServer.URL);
        int id = addConfiguredWidget();

        // The deletion broadcast is sent explicitly to the provider class with the widget's id, as
        // the host does when the widget is removed.
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, SyncMediumAppWidgetProvider.class);
        deleted.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        app.sendBroadcast(deleted);
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        // After removal, no connection lists the widget's id among its widget bindings.
        assertTrue(new ConnectionSettings().getAliasesForWidget(prefs, String.valueOf(id)).isEmpty());
    }

    @Test
    public void bindingWithoutSyncAliasOpensMainScreenWithSyncAction() {
        saveConnection(SambaTestServer.URL);
        int id = widgets.createWidget(SyncMediumAppWidgetProvider.class, R.layout.widget_sync_medium);
        SharedPreferences prefs = app.getSharedPreferences("andsmb", 0);
        ConnectionSettings settings = new ConnectionSettings();
        settings.load(prefs, ALIAS);
        // Binds the widget by writing its id into the connection's settings directly, skipping the
        // configure activity; updateWidgets then builds its views from that binding.
        settings.widgetId = String.valueOf(id);
        settings.save(prefs);
        SyncMediumAppWidgetProvider.updateWidgets(app, AppWidgetManager.getInstance(app), new int[]{id});

        widgets.getViewFor(id).findViewById(R.id.widget_sync_medium_button_id).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SettingsActivity.SYNC_ACTION_ID, started.getIntExtra("action_id", -1));
        assertEquals("alias://" + ALIAS, started.getStringExtra("smb_url"));
    }
}

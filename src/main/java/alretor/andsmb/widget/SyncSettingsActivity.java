/*
 * Acts as the configuration screen for a new sync widget. It reads the widget id from the
 * launching intent and checks with BuildInfoHelper that widget use is allowed; if so, it offers a
 * single-choice dialog of the saved bookmark aliases. installWidget then binds the chosen alias to
 * the widget id in the "andsmb" preferences, draws the widget through
 * SyncMediumAppWidgetProvider.updateWidgets and returns RESULT_OK with the id. The result starts
 * as RESULT_CANCELED, so leaving by any other path tells the host not to add the widget.
 */
package alretor.andsmb.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;

import alretor.andsmb.R;

import unnamed.ConnectionSettings;
import unnamed.DialogClickHandler2;
import unnamed.ButtonListener;
import unnamed.SortComparator;
import unnamed.DebugLog;
import unnamed.DismissListener;
import unnamed.BuildInfoHelper;

/**
 * Widget settings.
 */
public class SyncSettingsActivity extends Activity {
    /**
     * The widget being configured. onCreate sets it, and installWidget reads it and refuses
     * INVALID_APPWIDGET_ID.
     */
    public int widgetId = 0;
    /**
     * The alias to bind. onCreate sets it only when a sorted alias equals bm.alias. Otherwise it
     * stays null unless code outside this class writes the public field, and installWidget then
     * binds nothing.
     */
    public String selectedAlias = null;

    /**
     * With no alias or an invalid id this only finishes, and the result keeps its earlier value,
     * RESULT_CANCELED from onCreate.
     */
    public final void installWidget() {
        if (selectedAlias != null && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The widget ID must be passed to the calling Activity
            DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "AppWidgetID installation: " + widgetId);
            try {
                ConnectionSettings bm = new ConnectionSettings();
                SharedPreferences prefs = getSharedPreferences("andsmb", MODE_PRIVATE);
                String bookmarkName = selectedAlias;
                bm.load(prefs, bookmarkName);
                bm.widgetId = String.valueOf(widgetId);
                // The widget's sync button runs the sync directly only with both of these set.
                bm.syncCodeAlias = bookmarkName;
                bm.syncLabel = bookmarkName;
                bm.save(prefs);
                // Drawing before returning RESULT_OK lets the widget show the bookmark as soon as
                // the host places it.
                int[] widgetIds = new int[]{widgetId};
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                SyncMediumAppWidgetProvider.updateWidgets(this, appWidgetManager, widgetIds);
                // Set result
                Intent resultIntent = new Intent();
                resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultIntent);
                DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "AppWidgetID installed: " + widgetId);
            } catch (Exception e) {
                Log.d("alretor.andsmb.widget.SyncSettingsActivity", "AppWidgetID installation error: " + widgetId, e);
                String errorMessage = e.getMessage();
                String dialogTitle = getString(R.string.sync_widget_create_error_label);
                String dialogMessage = errorMessage;
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.drawable.alert32);
                dialog.setTitle(dialogTitle);
                if (dialogMessage != null) {
                    dialog.setMessage(dialogMessage);
                }
                dialog.setPositiveButton(R.string.sync_process_review_close, new DismissListener(26));
                AlertDialog shownDialog = dialog.show();
                shownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
                setResult(RESULT_CANCELED);
                return;
            }
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onCreate");
        // Set the initial result to canceled to be prepared for user exit with
        // "back" button
        setResult(RESULT_CANCELED);
        // Show dialog to select server to be synced
        // Requesting an icon on the left of the title
        boolean leftIconSupported = getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        // Empty content
        setContentView(R.layout.empty);
        // requestFeature must be called before setContentView. The icon can therefore only be set
        // afterwards, and only when the feature was granted.
        if (leftIconSupported) {
            getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, BuildInfoHelper.appIcon);
        }
        Intent intent = getIntent();
        // A missing id is INVALID_APPWIDGET_ID, which installWidget refuses to install.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Check that the widget may be used
        BuildInfoHelper tu = new BuildInfoHelper();
        boolean fromAppWidget = true;
        // When widget use is not allowed, only the purchase dialog is shown; no alias dialog
        // appears and the result stays cancelled.
        if (!tu.isAllowed(this, fromAppWidget)) {
            tu.showPurchaseDialog(this, fromAppWidget);
        } else {
            ConnectionSettings bm = new ConnectionSettings();
            SharedPreferences prefs = getSharedPreferences("andsmb", MODE_PRIVATE);
            bm.loadAliases(prefs);
            final ArrayList list = bm.aliases;
            // The aliases are sorted before display, so dialog positions refer to the sorted list.
            Collections.sort(list, new SortComparator(6));
            final CharSequence[] items = new CharSequence[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = (CharSequence) list.get(i);
            }
            // Selected index
            int selectedIndex = -1;
            boolean isValid = false;
            // An empty list leaves selectedIndex at -1, meaning no preselected row, and omits the
            // OK button so only Cancel is offered.
            if (list.size() != 0) {
                isValid = true;
                String currentAlias = bm.alias;
                for (int i = 0; i < items.length; i++) {
                    if (items[i].toString().equals(currentAlias)) {
                        selectedAlias = items[i].toString();
                        selectedIndex = i;
                        break;
                    }
                }
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.icon32);
            dialog.setTitle(getString(R.string.settings_server_list_prompt));
            dialog.setSingleChoiceItems(items, selectedIndex, new DialogClickHandler2(6, this, items));
            if (isValid) {
                dialog.setPositiveButton(R.string.settings_ok_button, new ButtonListener(this, 0));
            }
            dialog.setNegativeButton(R.string.settings_cancel_button, new ButtonListener(this, 1));
            dialog.show();
        }
    }

    @Override
    public final void onDestroy() {
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onPause");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onRestart");
    }

    @Override
    public final void onResume() {
        super.onResume();
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onResume");
    }

    @Override
    public final void onStart() {
        super.onStart();
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();
        DebugLog.log("alretor.andsmb.widget.SyncSettingsActivity", "onStop");
    }

}

/*
 * Shows a two-tab options screen that reads the "andsmb" private shared preferences into
 * checkboxes, spinners and a home-folder field, and hands button clicks to OptionsClickListener
 * instances told apart by an integer code. onCreate finds the views and builds the spinner
 * adapters from array resources, then calls loadSettingsIntoViews. refreshActivationState reloads
 * those views and fills the mode, activation and support labels from BuildInfoHelper. The action
 * bar menu opens PickFileChooserActivity on XML files, and onActivityResult routes each returning
 * URI by request code: to ConnectionSettings.importFrom or exportTo on the settings field, or to
 * setHomeDirPath for a picked folder.
 */
package alretor.andsmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Iterator;

import unnamed.BuildVersion;
import unnamed.ConnectionSettings;
import unnamed.DebugLog;
import unnamed.DocumentFileItem;
import unnamed.MediaFileUtils;
import unnamed.OptionsClickListener;
import unnamed.BuildInfoHelper;

public class OptionsActivity extends Activity {

    /**
     * Tag passed to DebugLog and Log in every log call of this class.
     */
    private static final String CLASS_TAG = "alretor.andsmb.OptionsActivity";
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, so each
     * value must stay distinct for its result to reach the right branch.
     */
    private static final int MARKET_ACTIVITY = 10;
    private static final int IMPORT_ACTIVITY = 11;
    private static final int EXPORT_ACTIVITY = 12;
    private static final int OPEN_LOCALDIR_ACTIVITY = 13;
    private static final int OPEN_EXTERNALDIR_ACTIVITY = 14;
    /**
     * Used as the group id of both menu items added in onCreateOptionsMenu.
     */
    private static final int NO_FLAG = 0;

    public static final int initialMode = 0;

    /**
     * Replaced by a freshly loaded object on each loadSettingsIntoViews call; the import and
     * export branches of onActivityResult do nothing while it is still null.
     */
    public ConnectionSettings settings = null;
    /**
     * The adapters stay null until onCreate builds them, and loadSettingsIntoViews skips restoring
     * any spinner whose adapter is null. This matters because that method first runs from
     * refreshActivationState, before the adapters exist.
     */
    public ArrayAdapter fontScaleAdapter = null;
    public Spinner fontScaleSpinner = null;
    public ArrayAdapter layoutAdapter = null;
    public Spinner layoutSpinner = null;
    public ArrayAdapter syncReportAdapter = null;
    public Spinner syncReportSpinner = null;
    public ArrayAdapter syncCompareAdapter = null;
    public Spinner syncCompareSpinner = null;
    public Spinner wakeLockSpinner = null;
    public ArrayAdapter wakeLockAdapter = null;
    /**
     * Looked up anew on every refreshActivationState call rather than once in onCreate.
     */
    public TextView activateInfoLabel = null;
    public TextView supportUidLabel = null;
    public TextView modeInfoLabel = null;
    public Button modeButton = null;
    /**
     * Created first in onCreate because refreshActivationState, called further down in onCreate,
     * queries it for the mode and the support fields.
     */
    public BuildInfoHelper licenseManager = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log(CLASS_TAG, "onCreate");
        // Init contextual variables
        licenseManager = new BuildInfoHelper();
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.options);
        if (getActionBar() != null) {
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes
            // the activity.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        setTitle(R.string.menu_options);
        // Change window size
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Only the height is forced to fill the screen; the width stays as the theme sets it.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Tabs
        TabHost host = findViewById(R.id.options_tabhost_id);
        // setup() is required before tabs can be added to a TabHost found by id, and the tabs are
        // added only at the end of onCreate.
        host.setup();

        // Button action initialization
        View closeView = findViewById(R.id.options_button_apply);
        View okView = findViewById(R.id.options_button_apply2);
        // One listener with code 1 serves both apply views, and one with code 2 serves both back
        // views, so the two views in each pair behave identically.
        OptionsClickListener applyListener = new OptionsClickListener(this, 1);
        closeView.setOnClickListener(applyListener);
        okView.setOnClickListener(applyListener);
        View cancelView = findViewById(R.id.options_button_back);
        View cancelView2 = findViewById(R.id.options_button_back2);
        OptionsClickListener backListener = new OptionsClickListener(this, 2);
        cancelView.setOnClickListener(backListener);
        cancelView2.setOnClickListener(backListener);
        View deleteView = findViewById(R.id.options_delete_button_id);
        // Listener codes in this class run from 0, which the mode button gets in
        // refreshActivationState, up to 8. The code is the only thing OptionsClickListener
        // receives to tell these views apart.
        deleteView.setOnClickListener(new OptionsClickListener(this, 3));

        // Display changes info
        TextView changesInfoLabel = findViewById(R.id.options_changes_info_label_id);
        // The format placeholder of the changes-info string is filled with a fixed literal.
        changesInfoLabel.setText(MessageFormat.format(getString(R.string.options_changes_info_label), "5.0"));
        Button changesButton = findViewById(R.id.options_changes_button_id);
        changesButton.setOnClickListener(new OptionsClickListener(this, 4));

        // Mode
        modeButton = findViewById(R.id.options_mode_button_id);
        modeInfoLabel = findViewById(R.id.options_mode_info_label_id);
        // This needs modeButton and modeInfoLabel assigned just above. Because it runs before the
        // adapters are built, its inner loadSettingsIntoViews call restores only the home folder
        // and the checkboxes.
        refreshActivationState();

        // Hide activation panel
        View supportPanel = findViewById(R.id.options_activate_id);
        // The activation panel is always hidden, although refreshActivationState still fills its
        // label.
        supportPanel.setVisibility(View.GONE);

        // Support label
        Button supportUidButton = findViewById(R.id.options_support_uid_button_id);
        supportUidButton.setOnClickListener(new OptionsClickListener(this, 5));

        // Display layout
        layoutSpinner = findViewById(R.id.options_layout);
        layoutAdapter = ArrayAdapter.createFromResource(this, R.array.view_layout, android.R.layout.simple_spinner_item);
        layoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layoutSpinner.setAdapter(layoutAdapter);

        // Font scale
        fontScaleSpinner = findViewById(R.id.options_fontscale);
        fontScaleAdapter = ArrayAdapter.createFromResource(this, R.array.font_scale, android.R.layout.simple_spinner_item);
        fontScaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontScaleSpinner.setAdapter(fontScaleAdapter);

        // Wake lock
        wakeLockSpinner = findViewById(R.id.options_transferwakelock_spinner_id);
        wakeLockAdapter = ArrayAdapter.createFromResource(this, R.array.wake_lock, android.R.layout.simple_spinner_item);
        wakeLockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wakeLockSpinner.setAdapter(wakeLockAdapter);

        // Custom LocalDir
        View browseInternalButton = findViewById(R.id.options_homedir_browseinternal_id);
        browseInternalButton.setOnClickListener(new OptionsClickListener(this, 6));
        View browseExternalButton = findViewById(R.id.options_homedir_browseexternal_id);
        browseExternalButton.setOnClickListener(new OptionsClickListener(this, 7));
        // Hidden below API 21
        browseExternalButton.setVisibility(View.GONE);
        // Only on SDK 21 or higher is the external browse button shown and the internal button
        // relabelled; below that the external button stays gone.
        if (BuildVersion.sdkVersion >= 21) {
            // API 21 and above
            browseExternalButton.setVisibility(View.VISIBLE);
            ((Button) browseInternalButton).setText(R.string.options_homedir_browseinternal_button);
        }
        View browseClearButton = findViewById(R.id.options_homedir_clear_id);
        browseClearButton.setOnClickListener(new OptionsClickListener(this, 8));

        // Sync reports configuration
        syncReportSpinner = findViewById(R.id.sync_report);
        syncReportAdapter = ArrayAdapter.createFromResource(this, R.array.sync_reports, android.R.layout.simple_spinner_item);
        syncReportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        syncReportSpinner.setAdapter(syncReportAdapter);

        // Sync overall compare configuration
        syncCompareSpinner = findViewById(R.id.sync_compare);
        syncCompareAdapter = ArrayAdapter.createFromResource(this, R.array.sync_compares, android.R.layout.simple_spinner_item);
        syncCompareAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        syncCompareSpinner.setAdapter(syncCompareAdapter);
        // Hide sync settings
        findViewById(R.id.sync_settings_overall_network_id).setVisibility(View.GONE);
        // The three sync rows are hidden unconditionally, but their spinners are still created and
        // loaded.
        findViewById(R.id.sync_settings_overall_schedule_id).setVisibility(View.GONE);
        findViewById(R.id.sync_settings_compare_id).setVisibility(View.GONE);

        // This second load runs with every adapter set, so the layout, font scale, sync and wake
        // lock spinners now receive their stored selections.
        loadSettingsIntoViews();

        // Tab: General
        TabHost.TabSpec spec = host.newTabSpec(getString(R.string.options_general_title_label));
        // Each tab reuses a container that already exists in the layout and is keyed by its
        // localized title string.
        spec.setContent(R.id.options_general_id);
        spec.setIndicator(getString(R.string.options_general_title_label), getResources().getDrawable(R.drawable.tool32));
        host.addTab(spec);
        // Tab: Advanced
        spec = host.newTabSpec(getString(R.string.options_advanced_title_label));
        spec.setContent(R.id.options_advanced_id);
        spec.setIndicator(getString(R.string.options_advanced_title_label), getResources().getDrawable(R.drawable.gears32));
        host.addTab(spec);
        // Current tab
        host.setCurrentTab(0);
    }

    /**
     * Creates a fresh ConnectionSettings, loads it from preferences and pushes each value into its
     * view. It can run several times, and each run overwrites whatever the user changed on screen.
     */
    public final void loadSettingsIntoViews() {
        // Load settings
        settings = new ConnectionSettings();
        // The same preference file name is used in refreshActivationState and in the import and
        // export branches; all of them must agree or they would read different stores.
        settings.load(getSharedPreferences("andsmb", Context.MODE_PRIVATE));
        // Override LocalDir
        setHomeDirPath(settings.homeDirPath);
        // Thumbnails mode
        CheckBox cb = (CheckBox) findViewById(R.id.options_thumbnails_checkbox_id);
        String thumbnailsState = settings.thumbnails;
        // A flag counts as on unless it is null or equals "false" ignoring case. So "FALSE"
        // unchecks the box, while "true", "1" or any other text checks it; the three checkboxes
        // below follow the same rule.
        if (thumbnailsState != null && !thumbnailsState.equalsIgnoreCase("false")) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        // Hidden file mode
        cb = (CheckBox) findViewById(R.id.options_hiddenfile_checkbox_id);
        String hiddenFileState = settings.hiddenFiles;
        if (hiddenFileState != null && !hiddenFileState.equalsIgnoreCase("false")) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        // CP extension mode
        cb = (CheckBox) findViewById(R.id.options_cpextension_checkbox_id);
        String cpextensionState = settings.cpExtension;
        if (cpextensionState != null && !cpextensionState.equalsIgnoreCase("false")) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        // Tip mode
        cb = (CheckBox) findViewById(R.id.options_tip_checkbox_id);
        String tipState = settings.tip;
        if (tipState != null && !tipState.equalsIgnoreCase("false")) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        // Layout
        if (settings.layout != null && layoutAdapter != null) {
            // The parsed number is used directly as the spinner position, with 2 as the fallback
            // for non-numeric text. For example, "0" selects position 0 and "abc" selects position
            // 2.
            int storedLayout = 2;
            try {
                storedLayout = Integer.parseInt(settings.layout);
            } catch (NumberFormatException e) {
                Log.d(CLASS_TAG, e.getMessage(), e);
            }
            layoutSpinner.setSelection(storedLayout);
        }
        // Font scale
        if (settings.fontScale != null && fontScaleAdapter != null) {
            boolean fontSet = false;
            // The stored value is compared with each item's display text exactly, so a stored
            // "1.2" must equal a font_scale entry character for character.
            for (int i = 0; i < fontScaleAdapter.getCount(); i++) {
                String curr = fontScaleAdapter.getItem(i).toString();
                if (curr.equals(settings.fontScale)) {
                    fontScaleSpinner.setSelection(i);
                    fontSet = true;
                    break;
                }
            }
            if (!fontSet) {
                // An unmatched font scale falls back to the second entry.
                fontScaleSpinner.setSelection(1);
            }
        }
        // Sync report selection
        if (settings.syncReport != null && syncReportAdapter != null) {
            boolean syncReportSet = false;
            // The keys of SYNC_REPORT_VALUES double as spinner positions. The first key whose
            // mapped value equals the stored string is selected, and position 0 is used when none
            // matches.
            Iterator it = ConnectionSettings.SYNC_REPORT_VALUES.keySet().iterator();
            while (it.hasNext()) {
                int curr = (Integer) it.next();
                String currValue = ConnectionSettings.SYNC_REPORT_VALUES.get(curr);
                if (currValue.equals(settings.syncReport)) {
                    syncReportSpinner.setSelection(curr);
                    syncReportSet = true;
                    break;
                }
            }
            if (!syncReportSet) {
                syncReportSpinner.setSelection(0);
            }
        }
        // Sync overall compare selection
        if (settings.syncCompare != null && syncCompareAdapter != null) {
            boolean syncCompareSet = false;
            // Uses the same key-as-position lookup against SYNC_COMPARE_VALUES, again with
            // position 0 as the fallback.
            Iterator it = ConnectionSettings.SYNC_COMPARE_VALUES.keySet().iterator();
            while (it.hasNext()) {
                int curr = (Integer) it.next();
                String currValue = ConnectionSettings.SYNC_COMPARE_VALUES.get(curr);
                if (currValue.equals(settings.syncCompare)) {
                    syncCompareSpinner.setSelection(curr);
                    syncCompareSet = true;
                    break;
                }
            }
            if (!syncCompareSet) {
                syncCompareSpinner.setSelection(0);
            }
        }
        // Transfer wakelock selection
        if (settings.wakeLock != null && wakeLockAdapter != null) {
            // As with the layout, the stored wake lock is parsed as a spinner position, with 2 as
            // the fallback for non-numeric text.
            int storedWakeLock = 2;
            try {
                storedWakeLock = Integer.parseInt(settings.wakeLock);
            } catch (NumberFormatException e) {
                Log.d(CLASS_TAG, e.getMessage(), e);
            }
            wakeLockSpinner.setSelection(storedWakeLock);
        }
    }

    /**
     * Redraws everything that depends on licenseManager. Because it first reloads all settings
     * views, it also discards unsaved edits on screen.
     */
    public final void refreshActivationState() {
        loadSettingsIntoViews();
        // Mode
        boolean sm = licenseManager.isAllowed(this, true);
        // When isAllowed returns true, the mode button is disabled and gets no listener here;
        // otherwise it is enabled and given listener code 0.
        if (sm) {
            modeInfoLabel.setText(R.string.options_mode_pro_label);
            modeButton.setEnabled(false);
        } else {
            modeInfoLabel.setText(R.string.options_mode_free_label);
            modeButton.setEnabled(true);
            modeButton.setOnClickListener(new OptionsClickListener(this, 0));
        }

        // Activation state
        activateInfoLabel = (TextView) findViewById(R.id.options_activate_info_label_id);
        String activateState = licenseManager.loadCachedSetting(this);
        // Cached activation text from BuildInfoHelper is shown when present; null or empty text
        // falls back to the free label.
        if (activateState != null && activateState.length() > 0) {
            activateInfoLabel.setText(activateState);
        } else {
            activateInfoLabel.setText(R.string.options_activate_free_label);
        }

        // Support UID
        supportUidLabel = (TextView) findViewById(R.id.options_support_uid_info_label_id);
        // Get UID
        ConnectionSettings uidSettings = new ConnectionSettings();
        // A separate ConnectionSettings is loaded only to copy supportUid into licenseManager,
        // with null turned into an empty string.
        uidSettings.load(getSharedPreferences("andsmb", Context.MODE_PRIVATE));
        licenseManager.supportUid = uidSettings.supportUid;
        if (licenseManager.supportUid == null) {
            licenseManager.supportUid = "";
        }
        String uid = licenseManager.supportUid;
        // Get info
        if (licenseManager.isAllowed(this, true)) {
            // When isAllowed is true, the label shows supportInfo instead of the UID, also with
            // null normalised to an empty string.
            ConnectionSettings infoSettings = new ConnectionSettings();
            infoSettings.load(getSharedPreferences("andsmb", Context.MODE_PRIVATE));
            licenseManager.supportInfo = infoSettings.supportInfo;
            if (licenseManager.supportInfo == null) {
                licenseManager.supportInfo = "";
            }
            uid = licenseManager.supportInfo;
        }
        if (uid != null && uid.length() > 0) {
            supportUidLabel.setText(uid);
        } else {
            supportUidLabel.setText(" ");
        }
    }

    /**
     * Dispatches on the request code. The file-picker codes run an import or export, the folder
     * codes store a new home folder, and MARKET_ACTIVITY refreshes the mode and support labels.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log(CLASS_TAG, "onActivityResult: " + requestCode + ":" + resultCode);
        if (requestCode == MARKET_ACTIVITY) {
            try {
                // Clear previous archive
                deleteFile("AndSMBPro.apk");
            } catch (Exception e) {
                // A failed delete of the private file is only logged, so refreshActivationState
                // still runs afterwards.
                Log.e(CLASS_TAG, e.getMessage(), e);
            }
            // Display license information
            refreshActivationState();
            if (resultCode == Activity.RESULT_OK) {
                Log.i(CLASS_TAG, "Open completed");
            } else {
                Log.i(CLASS_TAG, "Back from open");
            }
        } else if (requestCode == IMPORT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (settings != null && data != null) {
                    // Import settings
                    Uri uri = data.getData();
                    if (uri != null) {
                        Log.i(CLASS_TAG, "Import from file: " + uri);
                        String v = uri.toString();
                        if (v.toLowerCase().startsWith("file://")) {
                            FileInputStream fis = null;
                            try {
                                File f = new File(URI.create(v));
                                SharedPreferences prefs = getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                                int nbs;
                                try {
                                    // The stream is assigned inside the call so the finally block
                                    // can close it whenever it was opened, even if importFrom
                                    // throws. The count it returns appears in the toast next to
                                    // the file name.
                                    nbs = settings.importFrom(prefs, fis = new FileInputStream(f));
                                } finally {
                                    if (fis != null) {
                                        fis.close();
                                    }
                                }
                                Toast.makeText(this, MessageFormat.format(getString(R.string.options_menu_import_completed_label), String.valueOf(nbs), f.getName()), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Log.d(CLASS_TAG, e.getMessage(), e);
                                // Any exception, including a malformed URI rejected by URI.create,
                                // ends in the failure toast carrying its message.
                                Toast.makeText(this, MessageFormat.format(getString(R.string.options_menu_import_failed_label), e.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        }
                        // Import closes the options screen with RESULT_OK whatever the outcome,
                        // whereas export below leaves the screen open.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                Log.i(CLASS_TAG, "Import completed");
            }
        } else if (requestCode == EXPORT_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                if (settings != null && data != null) {
                    // Export settings
                    Uri uri = data.getData();
                    if (uri != null) {
                        Log.i(CLASS_TAG, "Export to file: " + uri);
                        String v = uri.toString();
                        if (v.toLowerCase().startsWith("file://")) {
                            FileOutputStream fos = null;
                            try {
                                File f = new File(URI.create(v));
                                SharedPreferences prefs = getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                                int nbs;
                                try {
                                    // The returned count goes into the toast, and finally closes
                                    // the stream whether exportTo succeeds or throws.
                                    nbs = settings.exportTo(prefs, fos = new FileOutputStream(f));
                                } finally {
                                    if (fos != null) {
                                        fos.close();
                                    }
                                }
                                Toast.makeText(this, MessageFormat.format(getString(R.string.options_menu_export_completed_label), String.valueOf(nbs), f.getName()), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Log.d(CLASS_TAG, e.getMessage(), e);
                                Toast.makeText(this, MessageFormat.format(getString(R.string.options_menu_export_failed_label), e.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                Log.i(CLASS_TAG, "Export completed");
            }
        } else if (requestCode == OPEN_LOCALDIR_ACTIVITY) {
            // A cancelled pick leaves the home folder unchanged.
            if (resultCode != Activity.RESULT_OK) {
                Log.i(CLASS_TAG, "Back from localdir pick with cancel status");
                return;
            }
            Uri uri = data.getData();
            String type = data.getType();
            Log.i(CLASS_TAG, "Local pick completed: " + uri + " " + type);
            if (uri != null) {
                String v = uri.toString();
                if (v.toLowerCase().startsWith("file://")) {
                    File f = new File(URI.create(v));
                    v = f.getAbsolutePath();
                }
                setHomeDirPath(v);
            }
        } else if (requestCode == OPEN_EXTERNALDIR_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Log.i(CLASS_TAG, "External pick completed: " + uri);
                // On SDK 21 or higher, the returned tree URI is passed to
                // MediaFileUtils.takeUriPermission before its string is stored as the home folder.
                if (BuildVersion.sdkVersion >= 21) {
                    MediaFileUtils.takeUriPermission(this, uri);
                }
                String treeUri = uri.toString();
                setHomeDirPath(treeUri);
            } else {
                Log.i(CLASS_TAG, "Back from externaldir pick with cancel status");
            }
        }
    }

    public final DocumentFileItem setHomeDirPath(String path) {
        // Delegates to BuildInfoHelper.resolvePath with the path view and its label view. Callers
        // in this class ignore the returned item.
        return BuildInfoHelper.resolvePath(path, this, findViewById(R.id.options_homedir_path_id), findViewById(R.id.options_homedir_path_label_id), false);
    }
    
    /*
     * Lifecycle events
     */
    
    @Override
    public final void onStart() {
        // From here through onDestroy, each lifecycle callback only chains to the superclass and
        // logs the event.
        super.onStart();
        DebugLog.log(CLASS_TAG, "onStart");
    }

    @Override
    public final void onStop() {
        super.onStop();
        DebugLog.log(CLASS_TAG, "onStop");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        DebugLog.log(CLASS_TAG, "onRestart");
    }

    @Override
    public final void onPause() {
        super.onPause();
        DebugLog.log(CLASS_TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        DebugLog.log(CLASS_TAG, "onResume");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DebugLog.log(CLASS_TAG, "onDestroy");
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Import
        MenuItem refreshItem = menu.add(NO_FLAG, 1, 0, R.string.options_menu_import);
        BuildInfoHelper.setMenuItemWhite(this, refreshItem);
            refreshItem.setIcon(R.drawable.import32);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        // Export
        MenuItem createItem = menu.add(NO_FLAG, 2, 0, R.string.options_menu_export);
        BuildInfoHelper.setMenuItemWhite(this, createItem);
            createItem.setIcon(R.drawable.export32);
            createItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // A single explicit intent addressed to PickFileChooserActivity serves both import and
        // export. Its MIME type ends in ".file" rather than ".directory", so the chooser does not
        // switch to folder-only selection.
        Intent data = new Intent();
        data.setAction("android.intent.action.PICK");
        // The start folder comes from BuildInfoHelper.getTargetDir as a file URI, which the
        // chooser turns into its initial folder.
        File initf = new File(BuildInfoHelper.getTargetDir(this, null).getPath());
        data.setDataAndType(Uri.fromFile(initf), "vnd.android.cursor.dir/alretor.andexplorer.file");
        // The chooser copies this into its extension whitelist, so only "*.xml" files are offered.
        data.putExtra("browser_filter_extension_whitelist", "*.xml");
        // The chooser parses this as hex, giving an alpha of 0x99 over black.
        data.putExtra("browser_list_background_color", "99000000"); // semi-transparent black
        data.setClassName(OptionsActivity.this, PickFileChooserActivity.class.getName());
        switch (item.getItemId()) {
            case 1:
                // Import requires isAllowed; otherwise the purchase dialog is shown and no picker
                // starts. Export has no such check.
                if (!licenseManager.isAllowed(this, true)) {
                    // Message
                    licenseManager.showPurchaseDialog(this, false);
                    return true;
                } else {
                    data.putExtra("explorer_title", getString(R.string.options_menu_import_selectfile));
                    startActivityForResult(data, IMPORT_ACTIVITY);
                    return true;
                }
            case 2:
                data.putExtra("explorer_title", getString(R.string.options_menu_export_selectfile));
                // Enables the chooser's text line, prefilled with a default file name, so the
                // export can target a file that does not exist yet.
                data.putExtra("browser_line", "enabled");
                data.putExtra("browser_line_textfield", "andsmb.xml");
                startActivityForResult(data, EXPORT_ACTIVITY);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

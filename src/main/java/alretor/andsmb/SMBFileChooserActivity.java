/*
 * Connects to an SMB share and shows its files in a browser screen built on BrowserActivity.
 * onCreate merges the connection settings saved under the "andsmb" preferences with intent extras,
 * where a non-empty extra wins. It builds an option map from them, configures one of two SMB
 * client classes, and creates the remote file system before the base class's onCreate runs. Menu
 * actions start downloads, printing, sync, or a cache download that opens a single file.
 * onActivityResult puts back the download target that the cache download swapped out. onDestroy
 * closes the file system and removes this session's client from ClientPool.
 */
package alretor.andsmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import alretor.transfer.client.smb.SMBClient;
import alretor.transfer.client.smb.SMBJClient;

import unnamed.ActionController;
import unnamed.ActionRegistry;
import unnamed.ConnectionSettings;
import unnamed.BrowserActivity;
import unnamed.EntryFilter;
import unnamed.ClientPool;
import unnamed.DebugLog;
import unnamed.DialogClickHandler;
import unnamed.DismissListener;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.SmbWorker;
import unnamed.ToolbarClickListener;
import unnamed.BuildInfoHelper;

public class SMBFileChooserActivity extends BrowserActivity
{
    /**
     * Matches the request code 0 branch of onActivityResult, which only logs a return from opening
     * a file.
     */
    public static final int REQUEST_NONE = 0;

    /**
     * Registry key under which this session's local download destination is stored;
     * confirmDownload reads it, and the cache download replaces it until its result arrives.
     */
    public final String targetKey = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;
    /**
     * Constant true, so onDestroy always takes its disconnect branch.
     */
    public final boolean disconnectOnDestroy = true;

    /**
     * Holds -1 until initViews sees a portrait or landscape configuration; any other orientation
     * leaves it at -1, and onConfigurationChanged then does not lock the orientation.
     */
    public int initialOrientation = -1;

    /**
     * Remote entry being copied into the cache dir so it can be opened; set by menu item 7 and
     * cleared once the request 41 result is handled.
     */
    public FileEntry pendingCacheEntry = null;
    /**
     * Destination that was registered under targetKey before the cache download replaced it with
     * the cache dir; it may be null, and it is written back unchanged either way.
     */
    public FileEntry cacheTarget = null;
    /**
     * Set when the cached entry is an mp3 with an audio MIME type; it stops onActivityResult from
     * opening the cached copy afterwards.
     */
    public boolean streamingAudio = false;

    /**
     * The tag selects the remote implementation that onCreate passes to createInstance; showOpen
     * is turned off for this browser.
     */
    public SMBFileChooserActivity()
    {
        this.tag = ActionRegistry.REMOTE_FILE_SYSTEM_CLASS;
        this.titleRes = R.string.browser_title_remote_init_label;
        this.showOpen = false;
    }

    /**
     * Needs a non-empty selection and a destination registered under targetKey for this session;
     * otherwise only an error is posted. The confirm text is formatted with the selection count
     * and the destination path, and onActivityResult treats request code 4 as a return from a
     * download.
     */
    public final void confirmDownload()
    {
        if(this.selection != null && this.selection.size() > 0)
        {
            FileEntry target = ActionRegistry.getInstance().getEntry(targetKey, this.sessionKey);
            if(target != null)
            {
                AlertDialog.Builder ald = new AlertDialog.Builder(this);
                ald.setTitle(getString(R.string.toolbar_download_label));
                ald.setMessage(MessageFormat.format(getString(R.string.toolbar_download_confirm), String.valueOf(this.selection.size()), target.getPath()));
                ald.setPositiveButton(R.string.browser_menu_ok, new DialogClickHandler(4, this));
                ald.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(18));
                ald.show();
            }
            else
            {
                postError(getString(R.string.browser_menu_error_title), getString(R.string.toolbar_download_target_error));
            }
        }
        else
        {
            postError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
        }
    }

    /**
     * The session's sort order and view mode are copied into viewConfig before super.initViews
     * runs, and the cache-download state is reset on every rebuild of the views.
     */
    @Override
    public final void initViews()
    {
        if (this.viewConfig != null && this.sessionKey != null)
        {
            this.viewConfig.setSortOrder(this.sessionKey.sortOrder);
            this.viewConfig.setViewMode(this.sessionKey.viewMode);
        }
        super.initViews();
        this.pendingCacheEntry = null;
        this.cacheTarget = null;
        this.streamingAudio = false;

        // Records the orientation in effect when the views are built so onConfigurationChanged can
        // pin the screen to it; an undefined or square configuration leaves the previous value.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.initialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.initialOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        DebugLog.debug("alretor.andsmb.SMBFileChooserActivity", "Initial orientation:" + this.initialOrientation);

        // The three toolbar buttons share ToolbarClickListener and are told apart by the index
        // passed with this activity (0, 1, 2).
        Button showButton = (Button) findViewById(R.id.toolbar_switch_label_id);
        showButton.setVisibility(View.VISIBLE);
        showButton.setText(R.string.toolbar_device_label);
        showButton.setOnClickListener(new ToolbarClickListener(this, 0));

        Button transferButton = (Button) findViewById(R.id.toolbar_transfer_label_id);
        transferButton.setVisibility(View.VISIBLE);
        transferButton.setText(getString(R.string.toolbar_download_label));
        transferButton.setOnClickListener(new ToolbarClickListener(this, 1));

        Button finishButton = (Button) findViewById(R.id.toolbar_exit_label_id);
        finishButton.setText(R.string.toolbar_remote_exit_label);
        finishButton.setOnClickListener(new ToolbarClickListener(this, 2));

        ((TextView) findViewById(R.id.browser_title)).setText(this.titleRes);

        // tl is reused for both bottom bars; both bars and the browser toolbar are hidden, which
        // leaves the menu and the buttons above as the controls.
        TableLayout tl = (TableLayout) findViewById(R.id.browser_bottomlinebar);
        tl.setVisibility(View.GONE);

        findViewById(R.id.browser_toolbar).setVisibility(View.GONE);

        tl = (TableLayout) findViewById(R.id.browser_bottombar);
        tl.setVisibility(View.GONE);
    }

    /**
     * Builds the path as cache dir + "/" + entry name, so an entry named a.pdf maps to
     * <cacheDir>/a.pdf whatever its remote folder; two entries with the same name share one cache
     * file. A null entry gives null.
     */
    public static File getCacheFile(FileEntry entry)
    {
        File result = null;
        if(entry != null)
        {
            result = new File(BuildInfoHelper.getCacheDir(true).getAbsolutePath() + "/" + entry.getName());
        }
        return result;
    }

    /**
     * Request 4 refreshes the current folder whatever the result code. Request 41 is the cache
     * download started by menu item 7, and request 0 only logs.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.debug("alretor.andsmb.SMBFileChooserActivity", "onActivityResult");
        ActionController ac = this.actionController;
        if (requestCode == 4)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Log.i("alretor.andsmb.SMBFileChooserActivity", "Back from download: RESULT_OK");
            }
            else
            {
                Log.i("alretor.andsmb.SMBFileChooserActivity", "Back from download");
            }
            ac.refresh(this.currentFolder);
        }
        else
        if (requestCode == 41)
        {
            // The saved destination is restored before the result is checked, so a failed or
            // cancelled cache download also leaves targetKey as it was; a null saved value is
            // written back as null.
            if (this.cacheTarget != null)
            {
                ActionRegistry.getInstance().put(this.targetKey, this.cacheTarget, this.sessionKey);
            }
            else
            {
                ActionRegistry.getInstance().put(this.targetKey, null, this.sessionKey);
            }
            this.cacheTarget = null;
            if (resultCode == Activity.RESULT_OK)
            {
                Log.i("alretor.andsmb.SMBFileChooserActivity", "Back from cache download: RESULT_OK");
                File cacheFile = getCacheFile(this.pendingCacheEntry);
                // The cached copy is opened only when it exists and the download was not a
                // streamed mp3. Its MIME type comes from the file name through the file system's
                // type table.
                if (cacheFile != null && cacheFile.exists() && !this.streamingAudio)
                {
                    if (cacheFile.exists())
                    {
                        DocumentFileItem fileItem = new DocumentFileItem(cacheFile);
                        fileItem.mimeType = this.fileSystem.getMimeTypes().getContentTypeFor(cacheFile.getName());
                        ac.openFile(fileItem);
                    }
                }
            }
            else
            {
                Log.i("alretor.andsmb.SMBFileChooserActivity", "Back from cache download: RESULT_KO");
                // On any result other than RESULT_OK, a cached file that already exists is deleted
                // so a partial copy is not reused; the log shows whether the delete succeeded.
                File cacheFile = getCacheFile(this.pendingCacheEntry);
                if (cacheFile != null && cacheFile.exists())
                {
                    boolean deleted = cacheFile.delete();
                    DebugLog.debug("alretor.andsmb.SMBFileChooserActivity", "Deleted: " + deleted + " (" + cacheFile.getAbsolutePath() + ")");
                }
            }
            // Both fields are cleared in every request 41 outcome, so a later result cannot reuse
            // a stale entry.
            this.pendingCacheEntry = null;
            this.streamingAudio = false;
            ac.refresh(this.currentFolder);
        }
        else
        if(requestCode == 0)
        {
            Log.i("alretor.andsmb.SMBFileChooserActivity", "Back from open file");
        }
    }

    /**
     * After the base handling, the screen is requested back to the orientation recorded in
     * initViews, unless none was recorded.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        DebugLog.debug("alretor.andsmb.SMBFileChooserActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (this.initialOrientation != -1)
        {
            setRequestedOrientation(this.initialOrientation);
        }
    }

    /**
     * Order matters here: the settings are loaded first, then intent extras override them, then
     * the SMB client class is configured, and only then is fileSystem created, before
     * super.onCreate runs. The activity is also registered with its creation time, and onDestroy
     * removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ActionRegistry.getInstance().activities.put(this, System.currentTimeMillis());
        Toast.makeText(this, R.string.toolbar_connect_label, Toast.LENGTH_SHORT).show();
        HashMap<String, String> options = new HashMap();

        this.sessionKey = new ConnectionSettings();
        this.sessionKey.load(getSharedPreferences("andsmb", Context.MODE_PRIVATE));
        // Only a hiddenFiles value of "false" (in any case) installs a filter with pattern ".*";
        // null or any other value leaves typeFilter null.
        if (this.sessionKey.hiddenFiles != null && this.sessionKey.hiddenFiles.equalsIgnoreCase("false"))
        {
            this.typeFilter = new EntryFilter();
            this.typeFilter.setPattern(".*");
        }
        else
        {
            this.typeFilter = null;
        }

        Intent intent = getIntent();
        String prevURL = this.sessionKey.getUrl();
        String mainURL = prevURL;
        String curURL = intent.getStringExtra("smb_url");

        if (curURL != null && curURL.length() > 0)
        {
            mainURL = curURL;
            this.sessionKey.reset();
            if (mainURL.startsWith("alias://"))
            {
                String alias = mainURL.substring("alias://".length(), mainURL.length());
                if (this.sessionKey.findAlias(alias) != null)
                {
                    this.sessionKey.loadAlias(getSharedPreferences("andsmb", Context.MODE_PRIVATE), alias);
                    mainURL = this.sessionKey.getUrl();
                }
                else
                {
                    Log.e("alretor.andsmb.SMBFileChooserActivity", "Alias not available: " + alias);
                    mainURL = curURL;
                }
            }
            else
            {
                this.sessionKey.setUrl(curURL);
            }
        }
        // The url option is omitted entirely when no URL is known, rather than passed as empty.
        if (mainURL != null && mainURL.length() > 0)
        {
            options.put("url", mainURL);
        }

        // Precedence is a non-empty smb_username extra, then guest when anonymous is "true", then
        // the saved username. A missing or empty result is sent as an empty string, never null.
        String username = this.sessionKey.username;
        if (this.sessionKey.anonymous != null && this.sessionKey.anonymous.equalsIgnoreCase("true"))
        {
            username = "guest";
        }
        curURL = intent.getStringExtra("smb_username");
        if (curURL != null && curURL.length() > 0)
        {
            username = curURL;
        }
        if (username != null && username.length() > 0)
        {
            options.put("username", username);
        }
        else
        {
            options.put("username", "");
        }

        // Same precedence as the username: the extra wins, anonymous forces an empty password, and
        // null becomes "".
        String password = this.sessionKey.password;
        if (this.sessionKey.anonymous != null && this.sessionKey.anonymous.equalsIgnoreCase("true"))
        {
            password = "";
        }
        curURL = intent.getStringExtra("smb_password");
        if (curURL != null && curURL.length() > 0)
        {
            password = curURL;
        }
        if (password != null && password.length() > 0)
        {
            options.put("password", password);
        }
        else
        {
            options.put("password", "");
        }

        // Extra settings travel as paramN/valueN pairs, each name stored beside its value; the
        // domain is blanked for anonymous sessions unless an smb_domain extra supplies one.
        options.put("param4", "domain");
        String domain = this.sessionKey.domain;
        if (this.sessionKey.anonymous != null && this.sessionKey.anonymous.equalsIgnoreCase("true"))
        {
            domain = "";
        }
        curURL = intent.getStringExtra("smb_domain");
        if (curURL != null && curURL.length() > 0)
        {
            domain = curURL;
        }
        if (domain == null)
        {
            domain = "";
        }
        options.put("value4", domain);

        options.put("param5", "share");
        // Unlike the username, password and domain, a share given by extra is also written back
        // into sessionKey.
        String share = this.sessionKey.share;
        curURL = intent.getStringExtra("smb_share");
        if (curURL != null && curURL.length() > 0)
        {
            share = curURL;
            this.sessionKey.share = curURL;
        }
        if (share == null)
        {
            share = "";
        }
        options.put("value5", share);

        options.put("param6", "impl");
        // impl is written back like share and turned from null into "" so the equalsIgnoreCase
        // call below cannot throw.
        String impl = this.sessionKey.impl;
        curURL = intent.getStringExtra("smb_impl");
        if (curURL != null && curURL.length() > 0)
        {
            impl = curURL;
            this.sessionKey.impl = curURL;
        }
        if (impl == null)
        {
            impl = "";
        }
        options.put("value6", impl);

        // The encoding option is added only when non-empty, but the possibly null value is still
        // passed to the client configure call below.
        String encoding = this.sessionKey.encoding;
        curURL = intent.getStringExtra("smb_encoding");
        if (curURL != null && curURL.length() > 0)
        {
            encoding = curURL;
        }
        if (encoding != null && encoding.length() > 0)
        {
            options.put("encoding", encoding);
        }

        options.put("param8", "");
        options.put("value8", "");
        String lmhosts = this.sessionKey.lmhosts;
        curURL = intent.getStringExtra("smb_lmhosts");
        if (curURL != null && curURL.length() > 0)
        {
            lmhosts = curURL;
            if (lmhosts.startsWith("file://"))
            {
                lmhosts = new File(URI.create(lmhosts)).getAbsolutePath();
            }
        }
        if (lmhosts != null && lmhosts.length() > 0)
        {
            options.put("param8", "lmhosts");
            options.put("value8", Uri.fromFile(new File(lmhosts)).toString());
        }

        options.put("param10", "preservelastmodified");
        String preserveLastModified = this.sessionKey.preserveLastModified;
        if (preserveLastModified != null)
        {
            options.put("value10", preserveLastModified);
        }
        else
        {
            options.put("value10", "");
        }

        // The session flag is "true" unless the smb_session extra is exactly "false", ignoring
        // case; a missing extra counts as true.
        options.put("param2", "smbsession");
        curURL = intent.getStringExtra("smb_session");
        if (curURL == null || !curURL.equalsIgnoreCase("false"))
        {
            options.put("value2", "true");
        }
        else
        {
            options.put("value2", "false");
        }
        options.put("concurrency", "1");

        options.put("param7", "relativefilename");
        options.put("value7", "true");
        options.put("folderdepth", "-1");

        options.put("authentication", "auto");
        // SMBJ is matched ignoring case. Any other impl, including empty, configures SMBClient,
        // which also takes the baddr setting. Configuring happens before createInstance builds the
        // file system.
        if (impl.equalsIgnoreCase("SMBJ"))
        {
            SMBJClient.configure(this.sessionKey.wins, encoding, lmhosts, this.sessionKey.connTimeout);
        }
        else
        {
            SMBClient.configure(this.sessionKey.wins, this.sessionKey.baddr, encoding, lmhosts, this.sessionKey.connTimeout);
        }
        // fileSystem is assigned before super.onCreate, so it is already set when the base class's
        // creation code runs.
        this.fileSystem = ActionRegistry.getInstance().createInstance(this.tag, this, options, this.sessionKey);
        super.onCreate(savedInstanceState);
    }

    /**
     * The device and download items are always added, and sync only when BuildInfoHelper accepts
     * the session settings. The base menu items follow, and true is returned whatever the base
     * call gives.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem localsettingsitem = menu.add(0, R.id.toolbar_device, 0, R.string.toolbar_device_label);
        BuildInfoHelper.setMenuItemWhite(this, localsettingsitem);
        localsettingsitem.setIcon(R.drawable.phone32);
        localsettingsitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem downloaditem = menu.add(0, R.id.toolbar_download, 0, R.string.toolbar_download_label);
        BuildInfoHelper.setMenuItemWhite(this, downloaditem);
        downloaditem.setIcon(R.drawable.download32);
        downloaditem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if(BuildInfoHelper.isValidConfig(this.sessionKey))
        {
            MenuItem syncitem = menu.add(0, R.id.toolbar_sync, 0, R.string.settings_sync_button);
            BuildInfoHelper.setMenuItemWhite(this, syncitem);
            syncitem.setIcon(R.drawable.syncmi32);
            syncitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        // The activity is unregistered before the connection is torn down.
        ActionRegistry.getInstance().activities.remove(this);

        if (this.disconnectOnDestroy)
        {
            if (this.fileSystem != null)
            {
                Toast.makeText(this, R.string.toolbar_disconnect_label, Toast.LENGTH_SHORT).show();
                // After close, the thread sleeps 100 ms before continuing; an interrupt is only
                // logged.
                this.fileSystem.close();
                try
                {
                    Thread.sleep(100L);
                }
                catch (Exception e)
                {
                    Log.e("alretor.andsmb.SMBFileChooserActivity", e.getMessage(), e);
                }
            }
            // Drop the cached SMB client of this session
            ClientPool pool = ClientPool.getInstance();
            // The pool keeps two maps: clients keyed by the signature of these settings, and
            // clientStates keyed by the client object. Both entries are removed only when a client
            // is found under the signature, and nothing happens when sessionKey is null.
            ConnectionSettings bookmarks = this.sessionKey;
            HashMap clientKeys = pool.clientStates;
            HashMap clients = pool.clients;
            if (bookmarks != null)
            {
                String key = ActionRegistry.signatureOf(bookmarks);
                SMBClient client = (SMBClient) clients.get(key);
                if (client != null)
                {
                    clientKeys.remove(client);
                    clients.remove(key);
                    DebugLog.debug((String) pool.tag, "Reset SMBClients: " + clients.toString() + " / " + clientKeys.toString());
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Unmatched item ids fall through to the base class, which also handles id 32 first.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        FileEntry te;
        switch (item.getItemId())
        {
            case R.id.toolbar_device:
                Toast.makeText(this, R.string.toolbar_switchtolocal_label, Toast.LENGTH_SHORT).show();
                Intent newManager = new Intent();
                newManager.setClass(this, LocalFileChooserActivity.class);
                startActivity(newManager);
                return true;

            case R.id.toolbar_download:
                confirmDownload();
                return true;

            case R.id.toolbar_sync:
                if(BuildInfoHelper.isValidConfig(this.sessionKey))
                {
                    try
                    {
                        Intent actionIntent = new Intent();
                        actionIntent.setAction("sync-" + System.currentTimeMillis());
                        actionIntent.putExtra("action_id", SettingsActivity.SYNC_ACTION_ID);
                        actionIntent.putExtra("smb_url", "alias://" + this.sessionKey.alias);
                        actionIntent.setClassName(this, SettingsActivity.class.getName());
                        startActivity(actionIntent);
                        finish();
                    }
                    catch (Exception e)
                    {
                        Log.e("alretor.andsmb.SMBFileChooserActivity", e.getMessage(), e);
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    BuildInfoHelper.showMissingDirectoriesError(this, this.sessionKey.alias);
                }
                return true;

            case 32:
            {
                // The base class handles id 32 first, and its return value is what this case
                // returns on every path.
                boolean result = super.onOptionsItemSelected(item);

                String printer = this.sessionKey.printerPath;
                // Printing needs a configured printer path and exactly one selected entry. A wait
                // dialog is stored on the controller and shown, and then a SmbWorker is started
                // with the printer path and the entry.
                if(printer != null && printer.length() > 0)
                {
                    List selected = this.selection;
                    if(selected != null && selected.size() == 1)
                    {
                        FileEntry target = (FileEntry)this.selection.get(0);
                        ActionController ac = this.actionController;
                        BrowserActivity browser = (BrowserActivity) ac.activity;
                        if (target != null)
                        {
                            Dialog dialog = ac.createWaitDialog(browser.getString(R.string.browser_menu_print_wait), 0);
                            ac.progressDialog = dialog;
                            dialog.show();
                            new SmbWorker(ac, printer, target, 0).start();
                            return result;
                        }
                        browser.showError(browser.getString(R.string.browser_menu_error_title), browser.getString(R.string.browser_menu_entry_empty_error));
                    }
                    else
                    {
                        postError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
                    }
                }
                else
                {
                    postError(getString(R.string.browser_menu_print), getString(R.string.browser_menu_print_noprinter_error));
                }
                return result;
            }

            case 7:
                // Opening needs exactly one selected entry with a MIME type, and a cache dir. The
                // caller's destination is saved in cacheTarget and the registry entry is pointed
                // at the cache dir. The transfer then starts with request code 41, whose result
                // restores the destination.
                if(this.selection != null && this.selection.size() == 1)
                {
                    te = (FileEntry)this.selection.get(0);
                    File cacheDir = BuildInfoHelper.getCacheDir(true);
                    if(te.getMimeType() != null && cacheDir != null)
                    {
                        Intent intent = new Intent();
                        intent.setClass(this, SMBTransferActivity.class);
                        intent.putExtra("filesystemimplsrc", this.tag);
                        intent.putExtra("filesystemimpltarget", this.targetKey);
                        intent.putExtra("transfercontrollerimpl", ActionRegistry.DOWNLOAD_TRANSFER_CLASS);
                        intent.putExtra("close_ui", "true");
                        intent.putExtra("mediascanner", "false");
                        // Only names ending in .mp3 (in any case) with an audio/ MIME type are
                        // marked for streaming; the streamfile extra and streamingAudio are set
                        // together.
                        if (te.getMimeType().startsWith("audio/") && te.getName().toLowerCase().endsWith(".mp3"))
                        {
                            intent.putExtra("streamfile", "true");
                            this.streamingAudio = true;
                        }
                        this.pendingCacheEntry = te;
                        this.cacheTarget = ActionRegistry.getInstance().getEntry(this.targetKey, this.sessionKey);
                        ActionRegistry.getInstance().put(this.targetKey, new DocumentFileItem(cacheDir), this.sessionKey);
                        startActivityForResult(intent, 41);
                    }
                    else
                    {
                        postError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_open_error));
                        return true;
                    }
                }
                else
                {
                    postError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * An upload recorded in pendingBySignature is cleared before the refresh, so returning to this
     * screen reloads the folder once per upload.
     */
    @Override
    public final void onRestart()
    {
        super.onRestart();
        String uploadSignature = (String)ActionRegistry.getInstance().pendingBySignature.get(ActionRegistry.UPLOAD_TRANSFER_CLASS);
        if(uploadSignature != null)
        {
            DebugLog.debug("alretor.andsmb.SMBFileChooserActivity", "Reloading folder after upload");
            ActionRegistry.getInstance().pendingBySignature.put(ActionRegistry.UPLOAD_TRANSFER_CLASS, null);

            this.actionController.refresh(this.currentFolder);
        }
    }

    /**
     * A null folder means the initial load, so only then is a loading dialog shown and handed to
     * the worker, which is started with the folder.
     */
    @Override
    public final void openFolder(FileEntry folder)
    {
        new BuildInfoHelper();
        ProgressDialog pd = null;
        if (folder == null)
        {
            pd = showLoadingDialog();
        }
        new SmbWorker(this, folder, pd).start();
    }
}

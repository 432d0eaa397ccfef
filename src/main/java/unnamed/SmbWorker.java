/*
 * A background thread that runs one of several unrelated tasks, chosen by kind. Each task reads
 * its inputs from the untyped target, extra and payload fields, and most tasks post an
 * ActionCallback to a handler or view when done. Kind 0 uploads an entry and dismisses a progress
 * dialog. Kind 1 clears caches, kind 2 reloads a directory listing, kind 3 sorts search results
 * and kind 4 deletes a saved connection alias from preferences. Any other kind schedules the
 * splash callback and cleans the cache. The casts in each case must match what the constructor's
 * caller passed, or run() fails with a ClassCastException.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

import alretor.andsmb.SMBFileChooserActivity;
import alretor.andsmb.SearchResultActivity;
import alretor.andsmb.SettingsActivity;
import alretor.andsmb.SplashActivity;

public final class SmbWorker extends Thread {

    // Selects which task run() performs.
    public final int kind;
    /**
     * Holds an ActionController for kind 0, a browser activity for kind 2, a search activity for
     * kind 3, a dialog click handler for kind 4 and a splash activity for the default kind.
     */
    public final Object target;
    /**
     * Holds the string for kind 0, the adapter for kind 3, and the Handler for kinds 1, 4 and the
     * default kind.
     */
    public final Object extra;
    /**
     * Holds the entry for kinds 0 and 2, the entry list for kind 3 and the delayed ActionCallback
     * for the default kind.
     */
    public final Object payload;

    /**
     * Sets up the directory-refresh task (kind 2). A null dir makes run() reload from the home
     * directory.
     */
    public SmbWorker(SMBFileChooserActivity browser, FileEntry dir, ProgressDialog dialog) {
        super();
        kind = 2;
        target = browser;
        payload = dir;
        extra = dialog;
    }

    public SmbWorker(Object target, Object extra, Object payload, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ActionController actions = (ActionController) target;
                String newFolderName = (String) extra;
                FileEntry currentDir = (FileEntry) payload;
                // With a null string nothing is uploaded, and the dialog is left showing.
                if (newFolderName != null) {
                    try {
                        FileSystem fs = ((BrowserActivity) actions.activity).fileSystem;
                        // Opens an input stream on currentDir and uploads it under that entry's
                        // name, passing the string as the first argument.
                        fs.uploadFile(newFolderName, fs.openInputStream(currentDir), currentDir.getName());
                    } catch (FileNotFoundException e) {
                        Log.e("", e.getMessage(), e);
                    }
                    Dialog dialog = (ProgressDialog) actions.progressDialog;
                    // The isShowing check keeps dismiss from being called on a dialog that is
                    // already closed.
                    if (dialog != null && dialog.isShowing()) {
                        ((ProgressDialog) actions.progressDialog).dismiss();
                    }
                }
                break;
            }
            case 1: {
                // Both caches are cleared before the callback is posted, so the handler runs after
                // the clearing.
                BuildInfoHelper.clearCache();
                ActionRegistry.getInstance().clearAll();
                ((Handler) extra).post(new ActionCallback(8, this));
                break;
            }
            case 2: {
                SMBFileChooserActivity browserActivity = (SMBFileChooserActivity) target;
                ActionController actionController = browserActivity.actionController;
                try {
                    // Waits 200 ms before loading. An interrupt is only logged, and loading goes
                    // on.
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    Log.e("alretor.andsmb.SMBFileChooserActivity", e.getMessage(), e);
                }
                FileEntry dir = (FileEntry) payload;
                if (dir == null) {
                    FileSystem fileSystem = browserActivity.fileSystem;
                    FileEntry currentDir = fileSystem.getHomeDirectory();
                    // A home entry of type -1 named "Invalid credentials" is not passed to
                    // refresh. A null home entry does go to refresh.
                    if (currentDir != null && currentDir.getType() == -1 && currentDir.getName().equals("Invalid credentials")) {
                        // nothing
                    } else {
                        actionController.refresh(currentDir);
                    }
                } else {
                    actionController.refresh(dir);
                }
                // The callback is posted after either branch, including the skipped refresh.
                browserActivity.handler.post(new ActionCallback(9, this));
                break;
            }
            case 3: {
                List entries = (List) payload;
                EntryAdapter adapter = (EntryAdapter) extra;
                SearchResultActivity activity = (SearchResultActivity) target;
                int sort = activity.sortMode;
                // Sort mode 15 sorts by size (field 1), 16 by date (field 2), and anything else by
                // name (field 0). Each mode takes its own ascending flag from the activity.
                if (sort == 15) {
                    adapter.comparator.sortField = 1;
                    adapter.comparator.ascending = activity.sortBySize;
                } else if (sort == 16) {
                    adapter.comparator.sortField = 2;
                    adapter.comparator.ascending = activity.sortByDate;
                } else {
                    adapter.comparator.sortField = 0;
                    adapter.comparator.ascending = activity.sortByName;
                }
                // Any exception from sorting or reversing is logged, and the result callback below
                // is still posted.
                try {
                    Collections.sort(entries, adapter.comparator);
                    if (!adapter.comparator.ascending) {
                        Collections.reverse(entries);
                    }
                } catch (Exception e) {
                    Log.e("alretor.andsmb.SearchResultActivity", e.getMessage(), e);
                }
                activity.listView.post(new ActionCallback(11, this));
                break;
            }
            case 4: {
                DialogClickHandler2 dialogClickHandler2 = (DialogClickHandler2) target;
                // The click handler carries the activity in second and the alias to delete in
                // first. A null alias skips all removal, but the callback is still posted.
                SettingsActivity activity = (SettingsActivity) dialogClickHandler2.second;
                String alias = (String) dialogClickHandler2.first;
                if (alias != null) {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
                    // Loads the alias's settings into the activity's shared ConnectionSettings and
                    // records the alias there before its keys are deleted.
                    activity.settings.loadSettings(sharedPreferences, alias);
                    ConnectionSettings bm = activity.settings;
                    bm.alias = alias;
                    if (sharedPreferences != null) {
                        String host;
                        // A named alias turns into a bracketed key suffix: alias "home" makes
                        // "smb.username[home]". The empty alias uses the bare keys and leaves the
                        // alias list unchanged.
                        if (alias.length() > 0) {
                            host = "[" + bm.alias + "]";
                            String serverInfo = bm.findAlias(bm.alias);
                            if (serverInfo != null) {
                                // Drops the alias from the in-memory list so that the list
                                // rewritten below leaves it out.
                                bm.aliases.remove(serverInfo);
                            }
                        } else {
                            host = "";
                        }
                        // One editor removes every per-connection key with this suffix, and the
                        // same editor is then passed on to remove the extra settings, so all
                        // removals land in a single commit.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("".concat(host));
                        editor.remove("smb.username".concat(host));
                        editor.remove("smb.password".concat(host));
                        editor.remove("smb.domain".concat(host));
                        editor.remove("smb.anonymous".concat(host));
                        editor.remove("smb.lmhosts".concat(host));
                        editor.remove("".concat(host));
                        editor.remove("smb.baddr".concat(host));
                        editor.remove("smb.conntimeout".concat(host));
                        editor.remove("smb.retry".concat(host));
                        editor.remove("smb.preserve.lastmodified".concat(host));
                        editor.remove("smb.sync.type".concat(host));
                        editor.remove("smb.sync.remotedir".concat(host));
                        editor.remove("smb.sync.localdir".concat(host));
                        editor.remove("smb.sync.connectmode".concat(host));
                        editor.remove("smb.sync.browsermode".concat(host));
                        editor.remove("smb.sync.remotedir.excludes".concat(host));
                        editor.remove("smb.sync.localdir.excludes".concat(host));
                        editor.remove("smb.sync.includedirectories".concat(host));
                        editor.remove("smb.sync.deletediscrepancies".concat(host));
                        editor.remove("smb.sync.network".concat(host));
                        editor.remove("smb.sync.power".concat(host));
                        editor.remove("smb.sync.schedule".concat(host));
                        editor.remove("smb.sync.schedule.offset".concat(host));
                        editor.remove("smb.sync.last.date".concat(host));
                        editor.remove("".concat(host));
                        editor.remove("smb.widget.id".concat(host));
                        editor.remove("smb.charset".concat(host));
                        editor.remove("smb.localdir".concat(host));
                        editor.remove("smb.remotedir".concat(host));
                        editor.remove("smb.sharedir".concat(host));
                        editor.remove("".concat(host));
                        editor.remove("smb.printer".concat(host));
                        editor.remove("smb.hostnameid".concat(host));
                        bm.removeExtraSettings(sharedPreferences, editor, host);
                        // The cached settings are cleared along with the stored keys.
                        bm.settingsCache.clear();
                        String aliases = ConnectionSettings.joinAliases(bm.aliases);
                        editor.putString("smb.aliases", aliases);
                        String lastAlias = "";
                        // The last remaining alias becomes the current one. With no aliases left,
                        // the current alias is set to the empty string.
                        if (bm.aliases.size() > 0) {
                            lastAlias = (String) bm.aliases.get(bm.aliases.size() - 1);
                        }
                        editor.putString("smb.alias", lastAlias);
                        // commit() writes synchronously, here on this worker thread rather than
                        // the UI thread.
                        editor.commit();
                    }
                }
                ((Handler) extra).post(new ActionCallback(13, this));
                break;
            }
            default: {
                SplashActivity activity = (SplashActivity) target;
                ((Handler) extra).postDelayed((ActionCallback) payload, 1500L);
                try {
                    SplashActivity.cleanCache();
                    // The secondary storage folder is only logged here, and only when present.
                    File cacheDir = BuildInfoHelper.getSecondaryStorage(activity);
                    if (cacheDir != null) {
                        DebugLog.debug("alretor.andsmb.SplashActivity", "External cache folder: " + cacheDir.getAbsolutePath());
                    }
                } catch (Exception e) {
                    Log.e("alretor.andsmb.SplashActivity", e.getMessage(), e);
                }
            }
        }
    }
}

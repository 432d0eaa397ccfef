/*
 * Runs one browser or media job on its own thread, chosen by taskType in run(). Types 0 to 5
 * rename, copy, measure, set permissions on, create a folder for, or read a file through the
 * BrowserActivity's file system, then dismiss the controller's progress dialog. Type 6 posts a
 * delayed action, 7 handles the end of media playback, 8 opens a file, and any other value runs a
 * wrapped runnable at a set thread priority. Each constructor fixes the type, so target and
 * argument must have the classes that branch casts to.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.text.MessageFormat;

import alretor.andsmb.R;

public final class BrowserTask extends Thread {
    /**
     * Object that run() casts to the listener, controller, action, playback or holder the current
     * taskType expects.
     */
    public final Object target;
    /**
     * Per-type input such as a new name, entry, permission value, handler, player, path or
     * runnable.
     */
    public final Object argument;
    public final int taskType;

    /**
     * Produces type 9, which run() handles in its default branch; the runnable passed to Thread is
     * not what run() executes, since the override runs task instead.
     */
    public BrowserTask(PriorityHolder holder, Runnable runnable, String name, Runnable task) {
        super(runnable, name);
        this.taskType = 9;
        this.argument = task;
        this.target = holder;
    }

    /**
     * Generic form; target and argument must be of the classes the chosen branch casts to, or
     * run() throws ClassCastException.
     */
    public BrowserTask(int taskType, Object target, Object argument) {
        super();
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The request is not kept; only the context and path reach the type 8 branch.
     */
    public BrowserTask(OpenRequest request, Context context, String path) {
        super();
        this.taskType = 8;
        this.target = context;
        this.argument = path;
    }

    public BrowserTask(Handler handler, DelayedAction action) {
        super();
        this.taskType = 6;
        this.argument = handler;
        this.target = action;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                String name = (String) this.argument;
                RenameListener listener = (RenameListener) this.target;
                ActionController controller = listener.controller;
                FileEntry entry = listener.entry;
                String _path = null;
                if (entry.getType() == 0) {
                    // Start of the old name minus the separator: for "/a/b.txt" named "b.txt", 8 -
                    // 5 - 1 = 2 gives the parent "/a". A result of 0 or less, as for "/b.txt",
                    // leaves the root.
                    int oldNameIndex = entry.getPath().length() - entry.getName().length() - 1;
                    if (oldNameIndex > 0) {
                        _path = entry.getPath().substring(0, oldNameIndex);
                    }
                }
                if (_path == null) {
                    _path = "/";
                }
                BrowserActivity browserActivity = (BrowserActivity) controller.activity;
                FileEntry currentFolder = browserActivity.currentFolder;
                // The open folder wins over the entry's own parent, so the parent path is used
                // only when no folder is open.
                String path = currentFolder != null ? currentFolder.getPath() : _path;

                // The new item keeps the old size and type but takes the current time as its
                // timestamp.
                DocumentFileItem fileInfo = new DocumentFileItem(BrowserActivity.normalizePath((BrowserActivity) controller.activity, path + "/" + name), name, System.currentTimeMillis(), entry.getSize(), entry.getType());

                BrowserActivity activity = (BrowserActivity) controller.activity;
                if (!activity.fileSystem.rename(entry, fileInfo)) {
                    activity.showError(activity.getString(R.string.browser_menu_rename), MessageFormat.format(activity.getString(R.string.browser_menu_rename_error), entry.getName()));
                } else {
                    activity.selection.clear();
                    controller.refresh(activity.currentFolder);
                }

                // The dialog is dismissed whether the operation succeeded or failed.
                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }
                break;
            }
            case 1: {
                String name = (String) this.argument;
                RenameListener listener = (RenameListener) this.target;
                FileEntry entry = listener.entry;
                ActionController controller = listener.controller;

                BrowserActivity browserActivity = (BrowserActivity) controller.activity;
                FileEntry currentFolder = browserActivity.currentFolder;
                // Copies always land in the open folder, or in the root when none is open.
                String path = currentFolder != null ? currentFolder.getPath() : "/";

                DocumentFileItem fileInfo = new DocumentFileItem(BrowserActivity.normalizePath((BrowserActivity) controller.activity, path + "/" + name), name, System.currentTimeMillis(), entry.getSize(), entry.getType());

                BrowserActivity activity = (BrowserActivity) controller.activity;
                if (!activity.fileSystem.copy(entry, fileInfo)) {
                    activity.showError(activity.getString(R.string.browser_menu_error_title), MessageFormat.format(activity.getString(R.string.browser_menu_copy_error), entry.getName()));
                } else {
                    activity.selection.clear();
                    controller.refresh(activity.currentFolder);
                }

                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }
                break;
            }
            case 2: {
                ActionController controller = (ActionController) this.target;
                FolderSizeCalculator calculator = new FolderSizeCalculator(((BrowserActivity) controller.activity).fileSystem);
                FileEntry entry = (FileEntry) this.argument;
                // Counters are zeroed before calculate so the totals cover only this entry's tree.
                calculator.count = 0L;
                calculator.folders = 0L;
                calculator.bytes = 0L;
                calculator.errors = 0L;
                calculator.calculate(entry);

                // The dialog is dismissed before the result goes to the list view, whose post runs
                // the type 7 HttpWorker on the UI thread with the filled calculator.
                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }

                ((BrowserActivity) controller.activity).listView.post(new HttpWorker((Object) this, (Object) calculator, 7, false));
                break;
            }
            case 3: {
                PermissionListener listener = (PermissionListener) this.target;
                ActionController controller = (ActionController) listener.controller;
                FileEntry entry = (FileEntry) listener.entry;
                Integer permission = (Integer) this.argument;

                BrowserActivity activity = (BrowserActivity) controller.activity;
                activity.fileSystem.setPermissions(entry, permission);
                activity.showError(activity.getString(R.string.browser_menu_permission), MessageFormat.format(activity.getString(R.string.browser_menu_permission_error), entry.getName()));

                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }
                break;
            }
            case 4: {
                String name = (String) this.argument;
                ActionController controller = ((MkdirListener) this.target).controller;

                BrowserActivity browserActivity = (BrowserActivity) controller.activity;
                FileEntry currentFolder = browserActivity.currentFolder;
                String path = currentFolder != null ? currentFolder.getPath() : "/";

                // The default target is a path-based item under the open folder, with size -1 and
                // type 1.
                DocumentFileItem fileInfo = new DocumentFileItem(BrowserActivity.normalizePath((BrowserActivity) controller.activity, path + "/" + name), name, System.currentTimeMillis(), -1L, 1);

                BrowserActivity activity = (BrowserActivity) controller.activity;
                FileEntry currentFolder2 = activity.currentFolder;
                // Inside a document tree the path item is replaced by one built from the tree
                // document, with the new name as its subPath.
                if (currentFolder2 != null && currentFolder2 instanceof DocumentFileItem) {
                    TreeDocument document = ((DocumentFileItem) currentFolder2).document;
                    if (document != null) {
                        fileInfo = new DocumentFileItem(document);
                        fileInfo.subPath = name;
                    }
                }

                if (!activity.fileSystem.createDirectory(fileInfo)) {
                    activity.showError(activity.getString(R.string.browser_menu_mkdir), MessageFormat.format(activity.getString(R.string.browser_menu_mkdir_error), fileInfo.getName()));
                } else {
                    controller.refresh(activity.currentFolder);
                }

                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }
                break;
            }
            case 5: {
                ActionController controller = ((MkdirListener) this.target).controller;
                BrowserActivity activity = (BrowserActivity) controller.activity;
                String command = (String) this.argument;

                // The argument string goes to readFile, and its result must be a String or the
                // cast below throws ClassCastException.
                Object result = activity.fileSystem.readFile(command);
                activity.postError(activity.getString(R.string.browser_menu_custom), (String) result);

                ProgressDialog dialog = (ProgressDialog) controller.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    ((ProgressDialog) controller.progressDialog).dismiss();
                }
                break;
            }
            case 6: {
                Handler handler = (Handler) this.argument;
                DelayedAction action = (DelayedAction) this.target;
                // This thread only schedules; the action runs on the handler's thread after 500
                // ms.
                handler.postDelayed(action, 500L);
                break;
            }
            case 7: {
                MediaPlayer player = (MediaPlayer) this.argument;
                MediaPlayback playback = (MediaPlayback) this.target;
                try {
                    int currentPosition = player.getCurrentPosition();
                    int totalDuration = player.getDuration();
                    DebugLog.log("", "[" + Thread.currentThread().getName() + "] OnCompletion: " + currentPosition + "/" + totalDuration + "" + currentPosition + "");

                    // Reaching the reported duration counts as a real finish, while stopping
                    // earlier is checked against the download progress.
                    boolean isCompleted = currentPosition >= totalDuration;
                    if (!isCompleted) {
                        DebugLog.log("", "[" + Thread.currentThread().getName() + "] isFully downloaded: " + playback.buffer.getDownloaded() + "/" + playback.totalSize);
                        // If playback stopped early with bytes still missing, for example at
                        // position 30000 of 60000 with 2 of 5 MB downloaded, it resumes from the
                        // current position; once the file is fully downloaded it finishes instead.
                        if (playback.buffer.getDownloaded() < playback.totalSize) {
                            playback.resumeFrom(playback.buffer, currentPosition);
                        } else {
                            playback.updateProgress(-1, 100);
                            playback.release();
                            playback.handler.post(new PlaybackFinishTask(playback, 0));
                        }
                    } else {
                        // Finishing sets progress to 100, releases the playback, then posts a
                        // PlaybackFinishTask to the playback's handler.
                        playback.updateProgress(-1, 100);
                        playback.release();
                        playback.handler.post(new PlaybackFinishTask(playback, 0));
                    }
                } catch (Exception e) {
                    // Any failure, such as a player in an invalid state, is only logged, and no
                    // finish task is posted then.
                    Log.e("", e.getMessage(), e);
                }
                break;
            }
            case 8: {
                // Opening runs on this worker thread with the stored context and path.
                new FileOpener((Context) this.target, null).open((String) this.argument, null);
                break;
            }
            default: {
                PriorityHolder holder = (PriorityHolder) this.target;
                // Process.setThreadPriority changes the calling thread, so it must run here to
                // affect this worker before the task starts.
                android.os.Process.setThreadPriority(holder.priority);
                ((Runnable) this.argument).run();
                break;
            }
        }
    }
}

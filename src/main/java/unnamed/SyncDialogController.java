package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import alretor.andsmb.R;
import alretor.andsmb.SyncReportActivity;

/**
 * The dialogs of a sync run on its activity (progress, review, results), and the report items
 * that the sync report screen shows.
 */
public final class SyncDialogController {
    public final Activity activity;
    /** The activity, as the Context the dialogs use. */
    public final Object context;
    public final Handler handler;
    /** The dialog being shown, or null. */
    public Object dialog;

    public SyncDialogController(Activity activity, Handler handler) {
        this.activity = activity;
        this.context = activity;
        this.handler = handler;
    }

    /**
     * Appends one HTML line per entry of a report section (its path, and the error of a failed
     * entry) and counts the entries the run has done.
     * @param section the entries of the section
     * @param selection the selection holding each entry's {@link EntryInfo}
     * @param out where the lines go
     * @return the number of entries done
     */
    public static int appendItems(ArrayList section, FileSelection selection, StringBuffer out) {
        int done = 0;
        for (Object item : section) {
            FileEntry entry = (FileEntry) item;
            EntryInfo info = selection.findEntry(entry);
            String path = entry.getDisplayPath() != null ? entry.getDisplayPath() : entry.getName();
            out.append(TextUtils.htmlEncode(String.valueOf(path)));
            if (info != null && info.status == EntryInfo.DONE) {
                done++;
            } else if (info != null && info.status == EntryInfo.FAILED && info.message != null) {
                out.append(" <i>").append(TextUtils.htmlEncode(info.message)).append("</i>");
            }
            out.append("<br>");
        }
        return done;
    }

    /**
     * Shows a progress dialog; its Cancel stops the mirror's scan or changes.
     * @param title dialog title
     * @param message dialog text
     * @param folder the running mirror, or null
     * @return the dialog
     */
    public final Dialog createProgressDialog(String title, String message, final FolderMirror folder) {
        dismissDialog();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        if (folder != null) {
            progress.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.sync_process_review_cancel), (d, which) -> folder.cancelled = true);
        }
        progress.show();
        return progress;
    }

    /**
     * Dismisses the dialog being shown, if any.
     */
    public final void dismissDialog() {
        Dialog current = (Dialog) dialog;
        dialog = null;
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
    }

    /**
     * Shows the run's report (SyncReportActivity) when the sync report option asks for it: "always",
     * or "error" when a selection failed.
     * @param selections the FileSelections of the run
     * @param request the service's state
     * @param params the run's parameters ("smb.sync.report")
     */
    public final void showTransfers(List selections, ServiceState request, HashMap params) {
        showTransfers(activity, selections, params);
    }

    /**
     * The same rule for a run that ends outside an activity (the sync service); the report
     * screen then starts in a new task.
     */
    public static void showTransfers(Context context, List selections, HashMap params) {
        String report = params != null ? (String) params.get("smb.sync.report") : null;
        boolean failed = false;
        for (Object item : selections) {
            failed |= ((FileSelection) item).rootPath != null;
        }
        if ("always".equals(report) || ("error".equals(report) && failed)) {
            Intent intent = new Intent(context, SyncReportActivity.class);
            intent.putExtra("reportsdate", new Date().toLocaleString());
            ParcelUtil.putReports(intent, new ArrayList(selections), true);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}

/*
 * Builds and shows one modal dialog for a sync run, first closing whatever dialog the controller
 * holds, then storing the new one in controller.dialog so a later dismissDialog call (as
 * SyncStateTask makes) can remove it. The user's choice travels back only through answer(), which
 * writes request.action under the request's monitor. Kind 0 reads first and second as a
 * FolderMirror and FileSelection; any other kind reads them as a View and a Cancelable.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import java.text.MessageFormat;

import alretor.andsmb.R;

/**
 * A dialog of a sync run on the UI thread. Kind 0: after the scan, the review of what the run will
 * do; when the run waits for an answer (state 0 or 1), Proceed answers 1 and Cancel 0. Kind 1: the
 * transfer's progress view ({@code R.layout.transfer}); Cancel stops the transfer, Close answers 1.
 */
public final class SyncUiTask implements Runnable {
    /**
     * Supplies the activity used for strings and the builder, and holds the dialog that is
     * currently shown.
     */
    public final SyncDialogController controller;
    public final Object first;
    public final Object second;
    /**
     * May be null: answers are then dropped, and kind 0 shows no dialog at all.
     */
    public final ServiceState request;
    public final Object extra;
    public final int kind;

    public SyncUiTask(SyncDialogController controller, Object first, Object second, ServiceState request, Object extra, int kind) {
        this.controller = controller;
        this.first = first;
        this.second = second;
        this.request = request;
        this.extra = extra;
        this.kind = kind;
    }

    /** Sets the run's answer (1 go on, 0 stop). */
    public final void answer(int value) {
        // With no request there is nothing to answer, so the button press is a no-op.
        if (request != null) {
            // Writing under the request's monitor makes the value visible to any thread that reads
            // action while synchronized on the same object.
            synchronized (request) {
                request.action = value;
            }
        }
    }

    @Override
    public final void run() {
        // The old dialog goes first so two dialogs never stack; when kind 0 returns early, the
        // screen is left with no dialog.
        controller.dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        if (kind == 0) {
            // Only status 0 or 1 means the run is waiting for a decision; any other status means
            // the review is no longer wanted.
            if (request == null || (request.status != 0 && request.status != 1)) {
                return;
            }
            FolderMirror folder = (FolderMirror) first;
            FileSelection selection = (FileSelection) second;
            // syncMode 0 selects the local mirror report; any other value selects the remote one.
            boolean local = folder.syncMode == 0;
            String template = controller.activity.getString(local ? R.string.sync_process_review_report_mirror_local : R.string.sync_process_review_report_mirror_remote);
            // The order must match the template's numbered placeholders; the first value is
            // targets minus sources, so 7 left targets with 3 left sources gives 4.
            Object[] values = local
                    ? new Object[] {selection.leftTargets.size() - selection.leftSources.size(), selection.rightCopies.size(), selection.leftSources.size(), selection.rightFiles.size(), selection.rightFolders.size(),
                            folder.localRoot.getPath(), selection.totalSize, folder.remoteRoot.getPath(), selection.lastModified, ""}
                    : new Object[] {selection.rightEntries.size() - selection.rightSources.size(), selection.copiedFolders.size(), selection.rightSources.size(), selection.leftFiles.size(), selection.leftFolders.size(),
                            folder.remoteRoot.getPath(), selection.lastModified, folder.localRoot.getPath(), selection.totalSize, ""};
            builder.setTitle(R.string.sync_process_review_title);
            // MessageFormat fills the placeholders first, and its single-quote rules apply to the
            // template; the result is then parsed as HTML, so the template may carry markup.
            builder.setMessage(android.text.Html.fromHtml(MessageFormat.format(template, values)));
            builder.setPositiveButton(R.string.sync_process_review_proceed, (d, which) -> answer(1));
            builder.setNegativeButton(R.string.sync_process_review_cancel, (d, which) -> answer(0));
        } else {
            // The Cancelable may be null, and in that case the dialog offers only Close.
            final Cancelable transfer = (Cancelable) second;
            builder.setView((View) first);
            builder.setPositiveButton(R.string.sync_process_review_close, (d, which) -> answer(1));
            if (transfer != null) {
                builder.setNegativeButton(R.string.sync_process_review_cancel, (d, which) -> transfer.cancel());
            }
        }
        // Not cancelable, so back or an outside touch cannot close the dialog without going
        // through a button.
        builder.setCancelable(false);
        controller.dialog = builder.show();
    }
}

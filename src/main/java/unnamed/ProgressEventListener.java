/*
 * Turns sync events into user-interface work: it reads the session's dialog controller, builds
 * texts from string resources and folder paths, and posts a task chosen by event type to that
 * controller's handler. With no dialog controller every event is dropped except the closing step
 * of type 0. Type 0 also closes the session and posts a ListenerTask on this listener's own
 * handler, after any UI task for that event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.text.MessageFormat;
import java.util.List;

import alretor.andsmb.ProgressView;
import alretor.andsmb.R;
import alretor.transfer.client.smb.SMBTransfer;

/**
 * Progress event listener.
 */
public final class ProgressEventListener implements SyncEventListener {
    /**
     * The listener's own handler, used only for the task posted after a type 0 event; UI tasks go
     * to the dialog controller's handler.
     */
    public final Handler handler;
    public final SyncSession controller;

    public ProgressEventListener(SyncSession controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public final void onSyncEvent(SyncEvent event) {
        final int type = event.type;
        final SyncDialogController sync = this.controller.dialogController;
        if (sync != null) {
            final Context context = sync.activity;
            final Handler uiHandler = sync.handler;
            FolderMirror folder = (FolderMirror) event.folder;
            ServiceState transferEvent = (ServiceState) event.request;
            String text1 = null;
            String text2 = null;
            // A null lastName becomes "" so the title does not read "null"; the title and a label
            // with the local and remote root paths go to a kind 2 DispatchTask, which builds the
            // progress dialog.
            if (type == 1) {
                String text = context.getString(R.string.sync_process_diff_title);
                Object[] params = new Object[1];
                params[0] = ((folder.lastName == null) ? "" : folder.lastName);
                text1 = MessageFormat.format(text, params);
                text = context.getString(R.string.sync_process_diff_label);
                params = new Object[2];
                params[0] = String.valueOf(folder.localRoot.getPath());
                params[1] = String.valueOf(folder.remoteRoot.getPath());
                text2 = MessageFormat.format(text, params);
                uiHandler.post(new DispatchTask(sync, text1, text2, folder, 2));
            } else if (type == 2) {
                FileSelection showPrompt = (FileSelection) event.prompt;
                uiHandler.post(new SyncUiTask(sync, folder, showPrompt, transferEvent, event.params, 0));
            } else if (type == 3) {
                String text = context.getString(R.string.sync_process_diff_title);
                Object[] params = new Object[1];
                params[0] = ((folder.lastName == null) ? "" : folder.lastName);
                text1 = MessageFormat.format(text, params);
                text2 = "";
                // syncMode 1 names the local root and 0 the remote root; any other mode leaves the
                // second line empty.
                if (folder.syncMode == 1) {
                    text = context.getString(R.string.sync_process_local_operations);
                    params = new Object[1];
                    params[0] = String.valueOf(folder.localRoot.getPath());
                    text2 = MessageFormat.format(text, params);
                } else if (folder.syncMode == 0) {
                    text = context.getString(R.string.sync_process_remote_operations);
                    params = new Object[1];
                    params[0] = String.valueOf(folder.remoteRoot.getPath());
                    text2 = MessageFormat.format(text, params);
                }
                uiHandler.post(new DispatchRunnable(sync, text1, text2, 5, false));
            } else if (type == 4) {
                uiHandler.post(new SyncStateTask(sync, 0));
            } else if ((type == 5) || (type == 7)) {
                Cancelable transfer = (Cancelable) event.controller;
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.transfer, null);
                ProgressView progressView = (ProgressView) view.findViewById(R.id.progress_view);
                // Type 7 differs from type 5 only by setLabels(0) on the inflated progress view.
                if (type == 7) {
                    progressView.setLabels(0);
                }
                // A non-null transfer is cast to SMBTransfer to feed the progress view and also
                // becomes the view's controller; a null one leaves the view without either.
                if (transfer != null) {
                    ((SMBTransfer) transfer).attachProgressView(progressView);
                    progressView.setController(transfer);
                }
                uiHandler.post(new SyncUiTask(sync, view, transfer, transferEvent, event, 1));
            } else if ((type == 6) || (type == 8)) {
                // Transfers started from an smb_url intent are not reported here.
                boolean fromSmbIntent = false;
                if (transferEvent != null) {
                    Intent intent = (Intent) transferEvent.intent;
                    // All three must hold: status 1, a non-null intent and an smb_url extra; a
                    // null transferEvent never counts as coming from that intent.
                    fromSmbIntent = (transferEvent.status == 1) && (intent != null) && (intent.getStringExtra("smb_url") != null);
                }
                if (!fromSmbIntent) {
                    uiHandler.post(new SyncStateTask(sync, 1));
                }
            } else if ((type == 9) || (type == 10)) {
                List queueTransferEvent = (List) event.transferList;
                // A null or empty transfer list posts nothing; otherwise a kind 3 DispatchTask
                // dismisses the dialog and shows the list.
                if ((queueTransferEvent != null) && (queueTransferEvent.size() > 0)) {
                    uiHandler.post(new DispatchTask(sync, queueTransferEvent, transferEvent, event.params, 3));
                }
            } else if (type == 0) {
                boolean fromSmbIntent = false;
                if (transferEvent != null) {
                    Intent intent = (Intent) transferEvent.intent;
                    fromSmbIntent = (transferEvent.status == 1) && (intent != null) && (intent.getStringExtra("smb_url") != null);
                }
                if (!fromSmbIntent) {
                    uiHandler.post(new SyncStateTask(sync, 2));
                }
                if (transferEvent != null) {
                    // Status is set to 1 only after the smb_url test, so that test sees the status
                    // as it arrived with the event.
                    transferEvent.setStatus(1);
                }
            } else if (type == 11) {
                String message = event.message;
                // A null or blank message is not shown; because of trim, a message of spaces alone
                // is skipped too.
                if ((message != null) && (message.trim().length() > 0)) {
                    uiHandler.post(new AuthPromptTask(sync, message, event.messageId, 3));
                }
            }
        }
        if (type == 0) {
            // Runs whether or not a dialog controller exists: the session is closed, then a
            // ListenerTask of kind 15 is posted to this listener's handler.
            controller.close();
            Runnable emptyEventDispatch = new ListenerTask(15, this);
            handler.post(emptyEventDispatch);
        }
    }
}

/*
 * Routes clicks from many different dialogs through one listener. The index fixed at construction
 * selects the action in onClick and also decides which type target is cast to, so a handler built
 * with a mismatched index and target fails with ClassCastException on click. Actions range from
 * flagging requests cancelled and stopping file systems to launching transfer screens and
 * recording a list choice. Any index outside 0 to 13 falls to the JsPromptResult cancel.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

import alretor.andsmb.LocalFileChooserActivity;
import alretor.andsmb.PickSMBTransferActivity;
import alretor.andsmb.R;
import alretor.andsmb.SMBFileChooserActivity;
import alretor.andsmb.SMBTransferActivity;
import alretor.andsmb.SearchResultActivity;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int index;
    public final Object target;

    public DialogClickHandler(int index, Context context, Object target) {
        this.index = index;
        this.target = context;
    }

    public DialogClickHandler(int index, Object context) {
        this.index = index;
        this.target = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0: {
                // Cancel of the credentials prompt: the request is cancelled and done.
                AuthRequest ar = (AuthRequest) ((AuthPromptTask) target).request;
                ar.cancelled = true;
                ar.done = true;
                return;
            }
            case 1: {
                final Activity activity = (Activity) target;
                try {
                    AlertDialog.Builder b = new AlertDialog.Builder(activity);
                    b.setTitle(activity.getString(R.string.options_mode_button));
                    b.setMessage(activity.getString(R.string.options_mode_popup_label));
                    b.show();
                } catch (Exception e) {
                    // If building or showing the dialog throws, a long toast shows the error label
                    // with the fixed name filled into its placeholder.
                    Toast.makeText(activity,
                            MessageFormat.format(activity.getString(R.string.options_mode_error_label), "AndSMBPro"),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2: {
                LocalFileChooserActivity activity = (LocalFileChooserActivity) target;
                Intent intent = new Intent();
                intent.setClass(activity, SMBTransferActivity.class);
                intent.putExtra("filesystemimplsrc", activity.sourceKey);
                intent.putExtra("filesystemimpltarget", activity.providerKey);
                intent.putExtra("transfercontrollerimpl", ActionRegistry.UPLOAD_TRANSFER_CLASS);
                intent.putExtra("autocloseconnection", "false");
                // Upload goes from this chooser's source to its provider with request code 5;
                // autocloseconnection is passed as the string false, not a boolean.
                activity.startActivityForResult(intent, 5);
                return;
            }
            case 3: {
                dialog.dismiss();
                ((PickSMBTransferActivity) target).continueTransfer();
                return;
            }
            case 4: {
                SMBFileChooserActivity activity = (SMBFileChooserActivity) target;
                Intent intent = new Intent();
                intent.setClass(activity, SMBTransferActivity.class);
                intent.putExtra("filesystemimplsrc", activity.tag);
                intent.putExtra("filesystemimpltarget", activity.targetKey);
                intent.putExtra("transfercontrollerimpl", ActionRegistry.DOWNLOAD_TRANSFER_CLASS);
                intent.putExtra("autocloseconnection", "false");
                // Same launch as the upload case but with the download controller and request code
                // 4, so the result callback can tell the two apart.
                activity.startActivityForResult(intent, 4);
                return;
            }
            case 5: {
                dialog.dismiss();
                // Handle selected index
                ((SMBSettingsActivity) target).syncScheduleAdapter.select(which);
                return;
            }
            case 6: {
                ((SearchResultActivity) target).fileSystem.stop();
                return;
            }
            case 7: {
                new MediaScanListener(8, this).start();
                return;
            }
            case 8: {
                dialog.dismiss();
                ChoiceSelection selection = (ChoiceSelection) target;
                // Dismiss dialog
                selection.chooser.dialog.dismiss();

                // Check selected index
                if (which >= 0 && which < selection.options.length) {
                    // Handle index
                    selection.chooser.selectedIndex = which;
                    // Only an in-range which gets here; a button click such as BUTTON_POSITIVE
                    // (-1), or an index equal to options.length, records nothing. Index, choice id
                    // and value are all stored before onChoice runs, so the callback can read
                    // them; for example which 2 with three options stores options[2].
                    selection.chooser.choiceId = selection.choiceId;
                    selection.chooser.selectedValue = selection.options[which];
                    selection.chooser.onChoice(selection.choiceId);
                }
                return;
            }
            case 9: {
                FolderMirror fm = (FolderMirror) target;
                // A null target is tolerated; the cancel flag is set before the remote folder is
                // stopped, and a null remoteFolder just skips the stop.
                if (fm != null) {
                    fm.cancelled = true;
                    FileSystem fs;
                    if ((fs = fm.remoteFolder) != null) {
                        fs.stop();
                    }
                }
                return;
            }
            case 10: {
                ((AtomicInteger) target).set(which);
                return;
            }
            case 11: {
                ((PendingAction) target).execute();
                return;
            }
            case 12: {
                IntentHelper c = AppGlobals.instance.intentHelper;
                final Context context = (Context) target;
                // The context target opens a fixed help page through IntentHelper.
                IntentHelper.openUri(context, Uri.parse("https://support.google.com/dfp_premium/answer/7160685#push"));
                return;
            }
            case 13: {
                ((DownloadTask) target).fail("User canceled the download.");
                return;
            }
            // Every other index, including negative ones, cancels a JavaScript prompt result.
            default: {
                ((JsPromptResult) target).cancel();
            }
        }

    }
}

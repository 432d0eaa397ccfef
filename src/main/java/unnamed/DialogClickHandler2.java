/*
 * One dialog click listener serves several dialogs, and the which code given at construction picks
 * the branch. The first and second fields hold what that dialog needs, such as its item list,
 * input field or view and the owning screen. Each branch casts them to the types it expects, so
 * objects of the wrong type fail with ClassCastException. Branches update the owner's fields, save
 * settings, start a worker under a progress dialog or launch another activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.CheckBox;
import android.widget.EditText;

import alretor.andsmb.PickSMBTransferActivity;
import alretor.andsmb.R;
import alretor.andsmb.SettingsActivity;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;
import alretor.andsmb.widget.SyncSettingsActivity;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final int which;
    public final Object second;
    public final Object first;

    /**
     * Takes first, second and which in a different order from the other constructor and fills the
     * same three fields.
     */
    public DialogClickHandler2(Object first, Object second, int which, boolean b) {
        this.which = which;
        this.first = first;
        this.second = second;
    }
    public DialogClickHandler2(final int which, final Object second, final Object first) {
        this.which = which;
        this.second = second;
        this.first = first;
    }

    /**
     * itemIndex is the position or button the dialog reports, and only cases 1, 5 and 6 read it.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int itemIndex) {
        final Object dialog = this.first;
        final Object context = this.second;
        switch (this.which) {
            // The wait dialog is shown and stored in the controller's progressDialog field before
            // the share worker starts, and the worker gets this listener.
            case 0: {
                ActionController controller = (ActionController) context;
                controller.progressDialog = controller.createWaitDialog(((BrowserActivity) controller.activity).getString(R.string.browser_menu_paste_clipboard_wait), 0);
                controller.progressDialog.show();
                new ShareWorker(1, this).start();
                return;
            }
            case 1: {
                final PickSMBTransferActivity activity = (PickSMBTransferActivity) context;
                activity.selectedAlias = "alias://" + ((CharSequence[]) dialog)[itemIndex].toString();
                return;
            }
            case 2: {
                final SMBSettingsActivity settings = (SMBSettingsActivity) context;
                final String alias = ((EditText) dialog).getText().toString();
                // An empty name and a name containing a comma each get their own error message, so
                // a,b is rejected, and only a non-empty name without a comma is saved.
                if (alias != null && alias.length() > 0) {
                    if (alias.indexOf(",") == -1) {
                        settings.saveWithLocalDirCheck(alias);
                        return;
                    }
                    settings.showMessageDialog(settings.getString(R.string.ftp_settings_save_button), settings.getString(R.string.ftp_settings_save_separator_error));
                    return;
                }
                settings.showMessageDialog(settings.getString(R.string.ftp_settings_save_button), settings.getString(R.string.ftp_settings_save_error));
                return;
            }
            case 3: {
                // When the tip checkbox inside the view is unchecked, the settings stay as they
                // are.
                if(((CheckBox)((View)this.first).findViewById(R.id.tip_checkbox_id)).isChecked()) {
                    final SettingsActivity settingsActivity = (SettingsActivity)this.second;
                    settingsActivity.settings.tip = "false";
                    settingsActivity.saveSettings();
                }
                return;
            }
            case 4: {
                // The Handler binds to the thread running onClick, which is the main thread for
                // dialog clicks, and goes to the worker along with the spinner-style dialog.
                final Handler handler = new Handler();
                final ProgressDialog progressDialog = new ProgressDialog((SettingsActivity) context);
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage(((Context)context).getString(R.string.settings_remove_progress));
                progressDialog.show();
                new SmbWorker(this, handler, progressDialog, 4).start();
                return;
            }
            case 5: {
                final String alias = (String)this.first;
                // first is the alias name, and second is a long-click listener whose host is the
                // settings screen.
                final SettingsActivity settingsActivity = (SettingsActivity)((ItemLongClickListener)this.second).host;
                // Every inner branch returns, so nothing falls through into case 6.
                switch (itemIndex) {
                    default: {
                        return;
                    }
                    // Transfer loads the alias from the andsmb preferences and shows the
                    // missing-directories error for an invalid config, or the purchase dialog when
                    // transfers are not allowed. Only then does it start the transfer.
                    case 3: {
                        settingsActivity.settings.loadAlias(settingsActivity.getSharedPreferences("andsmb", Context.MODE_PRIVATE), alias);
                        if (BuildInfoHelper.isValidConfig(settingsActivity.settings)) {
                            final BuildInfoHelper transferUtils = new BuildInfoHelper();
                            if (!transferUtils.isAllowed(settingsActivity, true)) {
                                transferUtils.showPurchaseDialog(settingsActivity, false);
                                return;
                            }
                            settingsActivity.startTransfer(alias);
                            return;
                        }
                        BuildInfoHelper.showMissingDirectoriesError(settingsActivity, alias);
                        return;
                    }
                    case 2: {
                        SettingsActivity.deleteAlias(settingsActivity, alias);
                        return;
                    }
                    case 1: {
                        SettingsActivity.duplicateAlias(settingsActivity, alias);
                        return;
                    }
                    // Edit opens the SMB settings screen for this alias with request code 2.
                    case 0: {
                        final String tag = SettingsActivity.TAG;
                        final Intent intent = new Intent();
                        intent.setClass(settingsActivity, SMBSettingsActivity.class);
                        intent.putExtra("smb.alias", alias);
                        settingsActivity.startActivityForResult(intent, 2);
                        return;
                    }
                }
            }
            // Same list pick as case 1, but this one stores the bare label without a prefix.
            case 6: {
                ((SyncSettingsActivity)context).selectedAlias = ((CharSequence[])dialog)[itemIndex].toString();
                return;
            }
            case 7: {
                // Shares second as plain text through a chooser, started via the global intent
                // helper from the holder's context.
                AppGlobals.instance.intentHelper.startActivity(((HostHolder)this.first).context, Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", (String)this.second), "Share via"));
                return;
            }
            default: {
                // Any other code, including negative ones and those above 7, confirms the
                // JavaScript prompt with the text from second's input field.
                final String input = ((EditText)this.second).getText().toString();
                ((JsPromptResult)this.first).confirm(input);
            }
        }
    }
}

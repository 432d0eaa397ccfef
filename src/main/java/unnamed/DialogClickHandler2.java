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

    public DialogClickHandler2(Object obj, Object obj2, int i, boolean b) {
        this.which = i;
        this.first = obj;
        this.second = obj2;
    }
    public DialogClickHandler2(final int i, final Object obj, final Object obj2) {
        this.which = i;
        this.second = obj;
        this.first = obj2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int which = this.which;
        final Object dialog = this.first;
        final Object context = this.second;
        switch (which) {
            case 0: {
                ActionController n = (ActionController) context;
                n.progressDialog = n.createWaitDialog(((BrowserActivity) n.activity).getString(R.string.browser_menu_paste_clipboard_wait), 0);
                n.progressDialog.show();
                new ShareWorker(1, this).start();
                return;
            }
            case 1: {
                final PickSMBTransferActivity activity = (PickSMBTransferActivity) context;
                activity.selectedAlias = "alias://" + ((CharSequence[]) dialog)[i].toString();
                return;
            }
            case 2: {
                final SMBSettingsActivity settings = (SMBSettingsActivity) context;
                final String alias = ((EditText) dialog).getText().toString();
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
                if(((CheckBox)((View)this.first).findViewById(R.id.tip_checkbox_id)).isChecked()) {
                    final SettingsActivity settingsActivity = (SettingsActivity)this.second;
                    settingsActivity.settings.tip = "false";
                    settingsActivity.saveSettings();
                }
                return;
            }
            case 4: {
                final Handler handler = new Handler();
                final ProgressDialog progressDialog = new ProgressDialog((SettingsActivity) context);
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage(((Context)context).getString(R.string.settings_remove_progress));
                progressDialog.show();
                new SmbWorker(this, handler, progressDialog, 4).start();
                return;
            }
            case 5: {
                final String alias2 = (String)this.first;
                final SettingsActivity activity2 = (SettingsActivity)((ItemLongClickListener)this.second).host;
                switch (i) {
                    default: {
                        return;
                    }
                    case 3: {
                        activity2.settings.loadAlias(activity2.getSharedPreferences("andsmb", 0), alias2);
                        if (BuildInfoHelper.isValidConfig(activity2.settings)) {
                            final BuildInfoHelper transferUtils = new BuildInfoHelper();
                            if (!transferUtils.isAllowed(activity2, true)) {
                                transferUtils.showPurchaseDialog(activity2, false);
                                return;
                            }
                            activity2.startTransfer(alias2);
                            return;
                        }
                        BuildInfoHelper.showMissingDirectoriesError(activity2, alias2);
                        return;
                    }
                    case 2: {
                        SettingsActivity.deleteAlias(activity2, alias2);
                        return;
                    }
                    case 1: {
                        SettingsActivity.duplicateAlias(activity2, alias2);
                        return;
                    }
                    case 0: {
                        final String tag = SettingsActivity.TAG;
                        final Intent intent = new Intent();
                        intent.setClass(activity2, SMBSettingsActivity.class);
                        intent.putExtra("smb.alias", alias2);
                        activity2.startActivityForResult(intent, 2);
                        return;
                    }
                }
            }
            case 6: {
                ((SyncSettingsActivity)context).selectedAlias = ((CharSequence[])dialog)[i].toString();
                return;
            }
            case 7: {
                AppGlobals.instance.intentHelper.startActivity(((HostHolder)this.first).context, Intent.createChooser(new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", (String)this.second), "Share via"));
                return;
            }
            default: {
                final String string = ((EditText)this.second).getText().toString();
                ((JsPromptResult)this.first).confirm(string);
            }
        }
    }
}

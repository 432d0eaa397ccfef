package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * OK of the connection editor's save dialogs: mode 0 saves after the local folder warning, mode 1
 * closes the editor after a successful save.
 */
public final class SaveConfirmListener implements DialogInterface.OnClickListener {
    public final SMBSettingsActivity activity;
    public final String name;
    public final int mode;

    /**
     * @param activity the editor
     * @param name the connection name being saved
     * @param mode 0 save, 1 close after success
     */
    public SaveConfirmListener(SMBSettingsActivity activity, String name, int mode) {
        this.activity = activity;
        this.name = name;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            activity.saveSettings(name);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}

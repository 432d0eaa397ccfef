package unnamed;

import android.view.View;

import alretor.andsmb.R;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * Save button of the connection editor. A stored connection (alias given, not a copy) is saved
 * under its alias; a new connection or a copy first asks for a name.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final SMBSettingsActivity activity;
    public final String alias;
    public final String copy;

    /**
     * @param activity the editor
     * @param alias the edited connection, or null for a new one
     * @param copy non-null when the connection is saved as a copy
     */
    public SaveClickListener(SMBSettingsActivity activity, String alias, String copy) {
        this.activity = activity;
        this.alias = alias;
        this.copy = copy;
    }

    @Override
    public final void onClick(View view) {
        if (alias != null && alias.length() > 0 && copy == null) {
            if (activity.settings.urlParser.parseUrl(activity.buildSmbUrl()) == null) {
                activity.showMessageDialog(activity.getString(R.string.ftp_settings_save_button), activity.getString(R.string.ftp_settings_url_error));
                return;
            }
            activity.saveWithLocalDirCheck(alias);
        } else {
            if (copy != null) {
                // A copy starts without the widget binding of the connection it was made from.
                activity.settings.widgetId = null;
            }
            activity.showSaveUrlDialog();
        }
    }
}

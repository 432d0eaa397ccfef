package unnamed;

import android.widget.CompoundButton;

import alretor.andsmb.R;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * Guest check box of the connection editor: a guest login ignores the user name, password and
 * domain, so their fields are disabled while it is checked.
 */
public final class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SMBSettingsActivity activity;

    /** @param activity the editor */
    public AnonymousCheckListener(SMBSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        activity.findViewById(R.id.ftp_username).setEnabled(!checked);
        activity.findViewById(R.id.ftp_password).setEnabled(!checked);
        activity.findViewById(R.id.ftp_domain).setEnabled(!checked);
    }
}

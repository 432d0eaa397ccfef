package unnamed;

import android.view.View;
import android.widget.AdapterView;

import alretor.andsmb.R;
import alretor.andsmb.client.smbdesign.SMBSettingsActivity;

/**
 * Protocol spinner of the connection editor: the broadcast address is a jcifs (SMB1) setting only,
 * so its row is hidden while SMBJ (position 1) is selected.
 */
public final class ProtocolSelectListener implements AdapterView.OnItemSelectedListener {
    public final SMBSettingsActivity activity;
    public final int kind;

    /**
     * @param activity the editor
     * @param kind 0
     */
    public ProtocolSelectListener(SMBSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        View baddrRow = activity.findViewById(R.id.smb_settings_baddr_row);
        if (baddrRow != null) {
            baddrRow.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}

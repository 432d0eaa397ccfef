package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import alretor.andsmb.LocalFileChooserActivity;
import alretor.andsmb.R;
import alretor.andsmb.SMBFileChooserActivity;

/**
 * The SMB browser's toolbar buttons: 0 device (local browsing), 1 download, 2 exit.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final SMBFileChooserActivity activity;
    public final int kind;

    /**
     * @param activity the SMB browser
     * @param kind 0 device, 1 download, 2 exit
     */
    public ToolbarClickListener(SMBFileChooserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Same as the menu item toolbar_device.
                Toast.makeText(this.activity, R.string.toolbar_switchtolocal_label, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(this.activity, LocalFileChooserActivity.class);
                this.activity.startActivity(intent);
                return;
            case 1:
                this.activity.confirmDownload();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}

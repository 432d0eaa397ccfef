package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import alretor.andsmb.R;

/**
 * OK of the permissions dialog (kind 1): the nine check boxes become a mode (owner read = 0400 ...
 * other execute = 0001) for BrowserTask 3. Kind 2: OK of PickSMBTransferActivity's server choice.
 */
public final class PermissionListener implements DialogInterface.OnClickListener {
    public final Object controller;
    public final Object view;
    public final Object entry;
    public final int kind;

    /**
     * @param controller the browser's controller (kind 1)
     * @param view the dialog view (kind 1)
     * @param entry the entry (kind 1)
     * @param kind 1 permissions
     */
    public PermissionListener(Object controller, Object view, Object entry, int kind) {
        this.controller = controller;
        this.view = view;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1: {
                View v = (View) this.view;
                int[] ids = {
                        R.id.browser_menu_permission_owner_read_id, R.id.browser_menu_permission_owner_write_id, R.id.browser_menu_permission_owner_execute_id,
                        R.id.browser_menu_permission_group_read_id, R.id.browser_menu_permission_group_write_id, R.id.browser_menu_permission_group_execute_id,
                        R.id.browser_menu_permission_other_read_id, R.id.browser_menu_permission_other_write_id, R.id.browser_menu_permission_other_execute_id };
                int mode = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (((CheckBox) v.findViewById(ids[i])).isChecked()) {
                        mode |= 1 << (8 - i);
                    }
                }
                dialog.dismiss();
                new BrowserTask(3, this, Integer.valueOf(mode)).start();
                return;
            }
            case 2: {
                // OK of PickSMBTransferActivity's server choice: uploads the shared files to the
                // chosen connection (controller = the activity, view = its settings, entry = its intent).
                alretor.andsmb.PickSMBTransferActivity activity = (alretor.andsmb.PickSMBTransferActivity) this.controller;
                dialog.dismiss();
                if (activity.selectedAlias != null) {
                    activity.startTransfer(activity.selectedAlias, true);
                } else {
                    activity.finishWithResult();
                }
                return;
            }
            default:
                return;
        }
    }
}

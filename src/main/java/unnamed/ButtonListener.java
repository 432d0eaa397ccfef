package unnamed;

import android.content.DialogInterface;

import alretor.andsmb.widget.SyncSettingsActivity;

/**
 * Buttons of the widget's connection dialog: kind 0 OK installs the widget, kind 1 Cancel closes.
 */
public final class ButtonListener implements DialogInterface.OnClickListener {
    public final SyncSettingsActivity activity;
    public final int kind;

    public ButtonListener(SyncSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            activity.installWidget();
        } else {
            activity.finish();
        }
    }
}

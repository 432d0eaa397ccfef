package unnamed;

import android.content.DialogInterface;

/**
 * Closes a dialog; kind only tells the dialogs apart.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    /**
     * @param kind the dialog using it
     */
    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

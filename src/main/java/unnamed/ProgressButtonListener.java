package unnamed;

import android.util.Log;
import android.view.View;

import alretor.andsmb.SMBTransferActivity;

/**
 * Buttons of the transfer screen, bound by DispatchRunnable kind 2: kind 0 (progress_cancel)
 * cancels the transfer off the UI thread, kind 1 (progress_select) returns the results and closes
 * the screen. Posted as a Runnable it does the same as a click.
 */
public final class ProgressButtonListener implements View.OnClickListener, Runnable {
    public final DispatchRunnable binding;
    public final int kind;

    public ProgressButtonListener(DispatchRunnable binding, int kind) {
        this.binding = binding;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ProgressCallback callback = (ProgressCallback) binding.payloadC;
        SMBTransferActivity activity = callback.connection.activity;
        switch (kind) {
            case 0:
                final Cancelable transfer = (Cancelable) binding.payloadB;
                if (view != null) {
                    view.setEnabled(false);
                }
                if (transfer != null) {
                    DebugLog.log("alretor.andsmb.SMBTransferActivity", "cancel: " + transfer);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                transfer.cancel();
                            } catch (Exception e) {
                                Log.e("alretor.andsmb.SMBTransferActivity", e.getMessage(), e);
                            }
                        }
                    }, "andsmb-transfer-cancel").start();
                }
                break;
            default:
                activity.finishWithResult();
                break;
        }
    }

    @Override
    public final void run() {
        onClick(null);
    }
}

package unnamed;

import android.app.Activity;

import alretor.transfer.client.filechooser.StatusBox;

/**
 * Shows file system events in a browser's status box (or as a toast for failures).
 */
public final class StatusListener implements ProgressListener {
    public final Activity activity;
    public final StatusBox box;

    /**
     * @param activity the browser
     * @param box its status box
     */
    public StatusListener(Activity activity, StatusBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public final void onCompleted(TransferEvent event) {
        this.box.post(new HttpWorker(this, event, 3, false));
    }

    @Override
    public final void onStateChanged(TransferEvent event) {
        this.box.post(new HttpWorker(this, event, 3, false));
    }
}

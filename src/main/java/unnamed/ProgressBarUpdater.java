/*
 * A Runnable that, when run, sets the given view's progress bar to the value captured at
 * construction.
 */
package unnamed;

import alretor.andsmb.ProgressView;

/**
 * Sets a ProgressView's bar (kind 0) on the UI thread.
 */
public final class ProgressBarUpdater implements Runnable {
    public final int value;
    public final int kind;
    public final ProgressView view;

    /**
     * Captures the values so the runnable can be posted now and run later.
     */
    public ProgressBarUpdater(int value, int kind, ProgressView view) {
        this.value = value;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        view.progressBar.setProgress(value);
    }
}

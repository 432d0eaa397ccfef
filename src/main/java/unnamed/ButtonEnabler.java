package unnamed;

import alretor.andsmb.ProgressView;

/**
 * Enables or disables a ProgressView button on the UI thread: kind 0 the cancel button, kind 1
 * the select button.
 */
public final class ButtonEnabler implements Runnable {
    public final ProgressView view;
    public final boolean enabled;
    public final int kind;

    public ButtonEnabler(ProgressView view, boolean enabled, int kind) {
        this.view = view;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            view.cancelButton.setEnabled(enabled);
        } else {
            view.selectButton.setEnabled(enabled);
        }
    }
}

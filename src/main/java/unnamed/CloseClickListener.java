package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Close button of a screen. Kind 2 finishes the activity (the sync report's Close).
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public CloseClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}

package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * A button that closes its screen (kind 1).
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    /**
     * @param kind 1 finish
     * @param activity the screen
     */
    public ActivityClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}

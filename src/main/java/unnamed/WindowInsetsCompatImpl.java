/*
 * Wraps a platform WindowInsets. The consume calls and isConsumed forward to the platform's
 * deprecated methods, and stable insets are cached in a field that setStableInsets may overwrite.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends WindowInsetsCompatBase {
    public InsetValues stableInsets = null;

    public WindowInsetsCompatImpl(InsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }

    /**
     * Returns a new compat object around the platform result, with null as the first argument.
     */
    @Override
    public InsetsCompat consumeStableInsets() {
        //noinspection deprecation
        return InsetsCompat.toInsetsCompat(null, platformInsets.consumeStableInsets());
    }

    @Override
    public InsetsCompat consumeSystemWindowInsets() {
        //noinspection deprecation
        return InsetsCompat.toInsetsCompat(null, platformInsets.consumeSystemWindowInsets());
    }

    @Override
    public final InsetValues getStableInsets() {
        // Built once from the four platform stable inset values and then reused. A value set
        // through setStableInsets is returned instead, and setting null makes the next call
        // rebuild it.
        if (stableInsets == null) {
            WindowInsets insets = this.platformInsets;
            //noinspection deprecation
            stableInsets = InsetValues.of(
                    insets.getStableInsetLeft(),
                    insets.getStableInsetTop(),
                    insets.getStableInsetRight(),
                    insets.getStableInsetBottom());
        }
        return stableInsets;
    }

    @Override
    public boolean isConsumed() {
        //noinspection deprecation
        return platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(InsetValues insets) {
        stableInsets = insets;
    }
}

package unnamed;

/**
 * Stand-in for a kind-switched holder of the bundled ads SDK (it holds the banner view for BrowserActivity,
 * and callback targets for ReleaseGuard, CallbackSet and ModernSyncScheduler's library code). It does nothing.
 * Called members only.
 */
public class AdHolder2 {
    public Object adView;

    public AdHolder2(int kind, boolean flag) {}

    public AdHolder2(int kind, Object target) {}

    public AdHolder2(Object target) {}
}

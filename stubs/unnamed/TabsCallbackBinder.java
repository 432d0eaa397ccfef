package unnamed;

/**
 * Stand-in for a Custom Tabs callback binder of the bundled androidx.browser copy (renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class TabsCallbackBinder extends android.os.Binder {
}

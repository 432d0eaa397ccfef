package unnamed;

/**
 * Stand-in for a Custom Tabs session of the bundled androidx.browser copy (renamed; its fields are not public in androidx.browser).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class TabsSession {
    public Object callback;
    public Object componentName;
}

package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ConfigLoader {
    public ConfigLoader(int a0, android.content.Context a1, RequestConfig a2) {}
    public Object execute(LoadListener a0) { return null; }
}

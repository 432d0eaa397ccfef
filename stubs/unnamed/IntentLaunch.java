package unnamed;

/**
 * Stand-in for the Custom Tabs intent (CustomTabsIntent) of the bundled androidx.browser copy (renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class IntentLaunch {
    public IntentLaunch(int a0, android.content.Intent a1, android.os.Bundle a2) {}
}

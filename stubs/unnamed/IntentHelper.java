package unnamed;

/**
 * Stand-in for a library type of the bundled libraries (ads SDK) that no served package provides.
 * Used only by library code of: DialogClickHandler2 (kind 7), DialogClickHandler (kind 12). Called members only; it does nothing.
 */
public class IntentHelper {
    public void startActivity(android.content.Context a0, android.content.Intent a1) { }
    public static void openUri(android.content.Context a0, android.net.Uri a1) { }
}

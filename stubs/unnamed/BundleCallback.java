package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class BundleCallback {
    public void onResult(android.os.Bundle a0) {}
}

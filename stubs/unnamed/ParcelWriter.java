package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ParcelWriter {
    public static Object writeBundle(android.os.Parcel a0, android.os.Bundle a1) { return null; }
    public static Object writeCallback(android.os.Parcel a0, OverlayCallback a1) { return null; }
}

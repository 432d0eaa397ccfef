package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class AdLogger {
    public static int level;
    public static Object warn(String a0, android.os.RemoteException a1) { return null; }
    public static Object warn(String a0, java.io.IOException a1) { return null; }
}

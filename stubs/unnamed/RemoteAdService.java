package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class RemoteAdService {
    public boolean showAppOpen(AdapterContext a0) { return false; }
    public boolean showInterstitial(AdapterContext a0) { return false; }
    public boolean showRewarded(AdapterContext a0) { return false; }
    public SessionInfo fetchSession() throws android.os.RemoteException {
        return null;
    }
}

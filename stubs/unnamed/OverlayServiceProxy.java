package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class OverlayServiceProxy implements OverlayService {
    public android.os.Parcel obtainParcel() { return null; }
    public Object transact(android.os.Parcel a0, int a1) throws android.os.RemoteException { return null; }
}

package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: DispatchTask. Called members only; it does nothing.
 */
public class RemoteCacheService {
    public android.os.Parcel obtainData() { return null; }
    public android.os.Parcel transact(android.os.Parcel a0, int a1) throws android.os.RemoteException { return null; }
}

package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: AdOverlayCreatorProxy, InterscrollerAdProxy, TransferCallbackProxy. Called members only; it does nothing.
 */
public class RemoteProxyBase {
    public RemoteProxyBase(android.os.IBinder a0, String a1, int a2) {}
    public Object getRemote() { return null; }
    public void transact(Object a0, int a1) {}
    public android.os.IBinder asBinder() { return null; }
}

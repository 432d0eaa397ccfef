package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: SharedState. Called members only; it does nothing.
 */
public class MessengerProxy {
    public void postEvent(SessionToken a0, String a1, android.os.Bundle a2) throws android.os.RemoteException {}
}

package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class SignInCoordinator {
    public Completer completer;
    public ConnectionHolder holder;
    public java.util.Set scopes;
}

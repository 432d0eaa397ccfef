package unnamed;

/**
 * Stand-in for a Play services client / binder type (renamed).
 * Used only by library code of: DispatchTask, ListenerHolder. Called members only; it does nothing.
 */
public class ResultCallback {
}

package unnamed;

/**
 * Stand-in for a library deferred action (renamed) run by DialogClickHandler kind 11, a library
 * branch that nothing in the app creates. Called members only; it does nothing.
 */
public interface PendingAction {
    void execute();
}

package unnamed;

/**
 * Stand-in for a library click callback (renamed) fired by BrowseClickListener's default kind, a
 * library branch that nothing in the app creates. Called members only; it does nothing.
 */
public interface ActionEvent {
    void onAction(int action);
}

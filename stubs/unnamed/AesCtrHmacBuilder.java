package unnamed;

/**
 * Stand-in for a library builder (renamed) used by BrowseClickListener's default kind, a library
 * branch that nothing in the app creates. Called members only; it does nothing.
 */
public class AesCtrHmacBuilder {
    public Object get() {
        return null;
    }
}

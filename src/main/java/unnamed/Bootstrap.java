package unnamed;

/**
 * Loading this class runs the static block, creating one Initializer.
 */
public final class Bootstrap {
    static {
        // Instantiated only for its side effects.
        new Initializer();
    }
}

package unnamed;

/**
 * Stand-in for a static initializer object of the bundled libraries.
 * Used only by library code of: Bootstrap. Called members only; it does nothing.
 */
public class Initializer {
}

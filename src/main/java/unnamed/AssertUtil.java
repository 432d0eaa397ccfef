package unnamed;

/**
 * Thrower for a broken state.
 */
public final class AssertUtil {
    private AssertUtil() {
    }

    /**
     * Throws IllegalStateException with message.
     */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}

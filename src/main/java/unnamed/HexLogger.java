package unnamed;

/**
 * Throwers for argument and key-building failures.
 */
public final class HexLogger {
    private HexLogger() {
    }

    /**
     * Throws IllegalArgumentException with message.
     */
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Throws GeneralSecurityException with message, undeclared.
     */
    public static void securityFailure(String message) {
        ExceptionThrower.throwGeneralSecurity(message);
    }
}

/*
 * Declares a final helper that adds nothing to BaseHelper.
 */
package unnamed;

public final class NoOpHelper extends BaseHelper {}

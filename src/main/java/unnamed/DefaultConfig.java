/*
 * A final, empty subclass that adds nothing to ConfigBase.
 */
package unnamed;

public final class DefaultConfig extends ConfigBase {}

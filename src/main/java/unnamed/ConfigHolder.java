/*
 * Implements ConfigSource and keeps one public ConfigData reference in its delegate field.
 */
package unnamed;

public final class ConfigHolder implements ConfigSource {

    public ConfigData delegate;
}

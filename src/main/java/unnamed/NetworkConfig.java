/*
 * Holds the network settings taken from a ConfigBuilder. DEFAULT is built once from a fresh
 * builder when the class loads.
 */
package unnamed;

public final class NetworkConfig {
    /** The reporting binder stub (MultiRoleHolder kind 10, library branch). */
    public InterfaceBinderStub stub;
    public static final NetworkConfig DEFAULT;
    public final NetSettings netConfig;
    public final CacheSettings cacheConfig;
    public final PathSettings pathConfig;
    public final ValueTable timeouts;
    public final ValueTable trailers;
    public final HeaderSettings headers;
    public final SigningSettings signingConfig;

    static {
        ConfigBuilder builder = new ConfigBuilder();

        DEFAULT = new NetworkConfig(builder);
    }

    public NetworkConfig(ConfigBuilder builder) {
        netConfig = (NetSettings) builder.netConfig;
        cacheConfig = (CacheSettings) builder.cacheConfig;
        pathConfig = (PathSettings) builder.pathConfig;
        // New ValueTable instances are built from the builder's tables, while the other settings
        // objects are kept as the builder's own references.
        timeouts = new ValueTable((ValueTable) builder.timeouts);
        trailers = new ValueTable((ValueTable) builder.trailers);
        headers = (HeaderSettings) builder.headers;
        signingConfig = (SigningSettings) builder.signingConfig;
    }
}

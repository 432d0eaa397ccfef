package unnamed;

/**
 * Stand-in for a network-config part of the bundled ads SDK.
 * Used only by library code of: NetworkConfig. Called members only; it does nothing.
 */
public class ConfigBuilder {
    public Object cacheConfig;
    public Object headers;
    public Object netConfig;
    public Object pathConfig;
    public Object signingConfig;
    public Object timeouts;
    public Object trailers;
}

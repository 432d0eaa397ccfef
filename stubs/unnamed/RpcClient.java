package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class RpcClient {
    public RpcConfig config;
    public RpcCall newCall(RequestConfig a0) { return null; }
    public Object send(RpcCall a0, int a1, ResultHolder a2) { return null; }
}

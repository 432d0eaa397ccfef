package unnamed;

/**
 * Stand-in for the bundled smbj copy's exception-wrapper singleton (renamed).
 * Used only by library code of: BuildInfoHelper, SyncFuture. Called members only; it does nothing.
 */
public class TransferFactory {
    public static TransferFactory instance;
    public TransferFactory(int a0) {}
    public RuntimeException wrap(Throwable a0) { return null; }
}

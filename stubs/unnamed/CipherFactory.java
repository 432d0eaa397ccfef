package unnamed;

/**
 * Stand-in for a crypto helper of the bundled libraries (Tink internals, renamed).
 * Used only by library code of: ReleaseGuard. Called members only; it does nothing.
 */
public class CipherFactory {
    public Object addCallbacks(GuardListener a0, AdHolder2 a1) { return null; }
    public void addCallbacks(TaskCallback a0, JobConfig a1) {}
}

package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: VersionInfo. Called members only; it does nothing.
 */
public class IndexedRecord {
    public IndexedRecord(int a0) {}
    public static java.util.HashMap parseMap(String a0) { return null; }
    public java.util.HashMap toMap() { return null; }
}

package unnamed;

/**
 * Stand-in for jcifs's package-private file-information interface (jcifs.smb.Info), which code outside jcifs cannot name.
 * Used only by library code of: SmbFileBasicInfo. Called members only; it does nothing.
 */
public interface SmbInfo {
    default long getAllocationSize() { return 0L; }
    default int getAttributes() { return 0; }
    default long getLastWriteTime() { return 0L; }
}

package unnamed;

/**
 * Stand-in for smbj's SMBClientException as the bundled smbj copy names it (Smb1UnsupportedException's base).
 * Used only by library code of: Smb1UnsupportedException. Called members only; it does nothing.
 */
public class SmbClientException extends RuntimeException {
    public SmbClientException(String a0) { super(a0); }
}

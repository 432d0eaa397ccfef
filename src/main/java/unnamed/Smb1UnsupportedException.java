/*
 * An SmbClientException that always carries the message that SMBv1 is not supported.
 */
package unnamed;

public final class Smb1UnsupportedException extends SmbClientException {
    public Smb1UnsupportedException() {
        super("SMBv1 is not supported by SMBJ");
    }
}

/*
 * Byte value that copies its input when built, and toByteArray hands out a fresh copy each time.
 * Equality and hash follow the content, and toString renders the bytes as lowercase hex.
 */
package unnamed;

import java.util.Arrays;

public final class ByteString {
    public final byte[] bytes;

    public ByteString(byte[] data, int len) {
        // Copies the first len bytes; a len beyond data.length makes arraycopy throw.
        bytes = new byte[len];
        System.arraycopy(data, 0, bytes, 0, len);
    }

    public static ByteString copyOf(byte[] data) {
        if (data == null) {
            // If raise returns instead of throwing, the caller gets null.
            SmbErrors.raise("data must be non-null");
            return null;
        }
        int len = data.length;
        if (data.length < len) {
            len = data.length;
        }
        return new ByteString(data, len);
    }

    public final byte[] toByteArray() {
        byte[] ret = new byte[bytes.length];
        System.arraycopy(bytes, 0, ret, 0, bytes.length);
        return ret;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteString)) {
            return false;
        }
        ByteString other = (ByteString) obj;
        return Arrays.equals(other.bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        int lim = bytes.length;
        StringBuilder sb = new StringBuilder(lim + lim);
        // Each byte yields two hex digits, high nibble first: 0xAB becomes ab, so the result reads
        // Bytes(ab).
        for (byte b : bytes) {
            int hi = ((b & 0xFF) >> 4);
            sb.append("0123456789abcdef".charAt(hi));
            sb.append("0123456789abcdef".charAt(b & 15));
        }
        return StringUtils.appendAll(new StringBuilder(7+sb.toString().length()), "Bytes(", sb.toString(), ")");
    }
}

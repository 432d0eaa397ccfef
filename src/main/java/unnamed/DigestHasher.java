/*
 * Hashes a UTF-8 string with the digest supplied by createDigest and cuts the hash down to the bit
 * length given at construction. computeTruncatedHash holds the inherited lock for the whole call
 * because it replaces and resets the shared digest field.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class DigestHasher extends DigestSource {

    /**
     * Constant rappresenting the length of the byte array
     */
    public final int byteLength;

    /**
     * Requested hash length in bits
     */
    public final int bitLength;

    public MessageDigest digest;


    public DigestHasher(final int length) {
        // Rounds bits up to whole bytes: 20 bits gives 2 + 1 = 3 bytes, 16 bits gives 2.
        byteLength = (length >> 3) + ((length & 0x07) > 0 ? 1 : 0);
        bitLength = length;
    }

    public final byte[] computeTruncatedHash(final String password) {
        synchronized (lock) {
            byte[] digestHash;

            // Initialize digest
            this.digest = createDigest();
            if (this.digest == null) {
                // When no digest is available the result is an empty array rather than an
                // exception.
                return new byte[0];
            }

            this.digest.reset();

            digest.update(password.getBytes(StandardCharsets.UTF_8));

            final byte[] hash = digest.digest();
            int effectiveByteLength = hash.length > byteLength ? byteLength : hash.length;
            digestHash = new byte[effectiveByteLength];
            System.arraycopy(hash, 0, digestHash, 0, effectiveByteLength);

            // For a bit length that is not a multiple of 8, the kept bytes are packed into one
            // long and shifted right so only the top bitLength bits remain, right-aligned; with 20
            // bits, 3 bytes hold 24 bits and shifting by 8 - 4 = 4 leaves 20.
            final int shift = bitLength & 0x07;
            if (shift > 0) {
                long temp = 0;
                for (int i = 0; i < effectiveByteLength; i ++) {
                    if (i > 0) {
                        temp <<= 8;
                    }
                    temp += (long) (digestHash[i] & 0xFF);
                }
                temp = temp >>> (8 - shift);
                int index = effectiveByteLength;
                while (-- index >= 0) {
                    digestHash[index] = (byte) ((0xFF) & temp);
                    temp = temp >>> 8;
                }
            }

            return digestHash;
        }
    }
}

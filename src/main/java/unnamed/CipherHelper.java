package unnamed;

/**
 * The hidden-strings decoder of BuildInfoHelper.decryptValue. It decodes nothing, so
 * decryptValue hands every value back as given.
 */
public final class CipherHelper {

	public final BuildInfoHelper owner;

	/**
	 * Constructor.
	 * @param owner the helper whose values are decoded
	 */
	public CipherHelper(BuildInfoHelper owner) {
		this.owner = owner;
	}

	/**
	 * Hex text to bytes. Nothing is decoded.
	 * @param hex hex text
	 * @return null
	 */
	public static byte[] decodeHex(String hex) {
		return null;
	}

	/**
	 * Decrypt bytes. Nothing is decoded.
	 * @param data bytes
	 * @param length number of bytes
	 * @return null
	 */
	public byte[] decrypt(byte[] data, int length) {
		return null;
	}
}

/*
 * Builds a pair of ChaCha20-Poly1305 ciphers from one key after a FIPS policy check, with mode
 * choosing the variant of both.
 */
package unnamed;

/**
 * Cipher pair built on ChaCha20Poly1305; the mode selects the cipher variant.
 */
public final class ChaChaPolyFactory extends CipherPair {

	public final int mode;

	public ChaChaPolyFactory(byte[] key, int mode) {
		super(0);

		// mode must be set before createCipher runs, since both calls read it.
		this.mode = mode;

		if (!FipsPolicy.isAllowed(1)) {
			ExceptionThrower.throwGeneralSecurity("Can not use ChaCha20Poly1305 in FIPS-mode.");
			throw null;
		}

		this.primaryCipher = createCipher(key, 1);
		this.secondaryCipher = createCipher(key, 0);
	}

	@Override
	public final AeadCipher createCipher(byte[] bytes, int i) {
		switch (mode) {
		case 0:
			return new ChaChaCipher(bytes, i, 0);		
		default:
			return new ChaChaCipher(bytes, i, 1);
		}
	}
}

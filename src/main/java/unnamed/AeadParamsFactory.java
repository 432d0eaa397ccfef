/*
 * Turns a JCA GCMParameterSpec plus raw key bytes into Bouncy Castle AEADParameters, and keeps a
 * mode number and an AEAD cipher for callers.
 */
package unnamed;

import javax.crypto.spec.GCMParameterSpec;

import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AeadParamsFactory {
    public final int mode;
    public final AEADBlockCipher cipher;

    public AeadParamsFactory(int mode, AEADBlockCipher cipher) {
        this.mode = mode;
        this.cipher = cipher;
    }

    /**
     * Whatever the mode, the key is wrapped in a KeyParameter, the spec's tag length in bits
     * becomes the MAC size, the spec's IV is the nonce, and no associated text is passed.
     */
    public AEADParameters toParameters(byte[] key, GCMParameterSpec spec) {
        switch (this.mode) {
            case 0: {
                AEADParameters parameters;
                int tLen = spec.getTLen();
                parameters = new AEADParameters(new KeyParameter(key), tLen, spec.getIV(), null);
                return parameters;
            }
            default:{
                AEADParameters parameters;
                int tLen = spec.getTLen();
                parameters = new AEADParameters(new KeyParameter(key), tLen, spec.getIV(), null);
                return parameters;
            }
        }
    }
}

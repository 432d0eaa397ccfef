/*
 * Builds the shared key templates once in a static initializer, so the public constants are set
 * before the class is first used. Any exception from a builder goes through
 * ExceptionThrower.throwWrapped and is thrown, which makes class initialization fail.
 */
package unnamed;

abstract public class CipherSpecs {
    /**
     * AES-GCM template with a 32-byte key, a 16-byte IV setting, the default hash and the short
     * PRF type.
     */
    public static final KeyTemplate aead256Tag128;
    /**
     * AES-GCM template with a 64-byte key, a 64-byte IV setting, the default hash and the long PRF
     * type.
     */
    public static final KeyTemplate aead512Tag512;
    /**
     * AES-CTR with HMAC template: a 32-byte AES key, a 16-byte tag and the default output prefix.
     */
    public static final StreamingKeyTemplate streamingTemplate;

    static {
        try {
            AesGcmKeyTemplateBuilder builder = new AesGcmKeyTemplateBuilder();
            builder.setKeySize(32);
            builder.setIvSize(16);
            builder.hashType = HashFunction.DEFAULT;
            builder.prfType = PrfType.SHORT;
            aead256Tag128 = builder.build();
            AesGcmKeyTemplateBuilder builder2 = new AesGcmKeyTemplateBuilder();
            builder2.setKeySize(32);
            builder2.setIvSize(32);
            builder2.hashType = HashFunction.DEFAULT;
            builder2.prfType = PrfType.SHORT;
            builder2.build();
            AesGcmKeyTemplateBuilder builder3 = new AesGcmKeyTemplateBuilder();
            builder3.setKeySize(64);
            builder3.setIvSize(32);
            builder3.hashType = HashFunction.DEFAULT;
            builder3.prfType = PrfType.LONG;
            builder3.build();
            AesGcmKeyTemplateBuilder builder4 = new AesGcmKeyTemplateBuilder();
            builder4.setKeySize(64);
            builder4.setIvSize(64);
            builder4.hashType = HashFunction.DEFAULT;
            builder4.prfType = PrfType.LONG;
            aead512Tag512 = builder4.build();
            AesCtrHmacBuilder builder5 = new AesCtrHmacBuilder();
            builder5.setAesKeySize(32);
            builder5.setTagSize(16);
            builder5.outputPrefixType = OutputPrefixType.DEFAULT;
            streamingTemplate = builder5.build();
        } catch( Exception e) {
            throw ExceptionThrower.throwWrapped(e);
        }
    }
}

/*
 * Sets up, once at class load, the static Ed25519 registrations: two factory bindings that each
 * pair a key class with its signing or verifying primitive, two type bindings keyed by type URL,
 * and the default serialization and parser configs.
 */
package unnamed;

public abstract class Ed25519KeyTemplates {

    static {
        Class<Ed25519Signer> privateKeyClass = Ed25519Signer.class;
        Class<Ed25519SigningKey> publicKeyClass = Ed25519SigningKey.class;
        SignerFactory privateKeyFormat = SignerFactory.INSTANCE;
        // Binds the signing key class to the signer through the signer factory; the next binding
        // does the same for the verifying key and verifier.
        ed25519PrivateKeyEntry = new PrimitiveFactoryBinding(publicKeyClass, privateKeyClass, privateKeyFormat);
        Class<Ed25519VerifyingKey> protoClass = Ed25519VerifyingKey.class;
        Class<Ed25519Verifier> verifierClass = Ed25519Verifier.class;
        VerifierFactory publicKeyFormat = VerifierFactory.INSTANCE;
        ed25519PublicKeyEntry = new PrimitiveFactoryBinding(protoClass, verifierClass, publicKeyFormat);

        Ed25519PrivateKeyMessage.defaultInstance();
        // Each type URL is tied to its primitive class, the private key's to the signer and the
        // public key's to the verifier.
        ed25519PrivateKeyTemplate = new KeyTypeBinding("type.googleapis.com/google.crypto.tink.Ed25519PrivateKey", Ed25519Signer.class, 3);
        Ed25519PublicKeyMessage.defaultInstance();
        ed25519PublicKeyTemplate = new TypeBinding("type.googleapis.com/google.crypto.tink.Ed25519PublicKey", Ed25519Verifier.class, 4);
        ed25519Serialization = SerializationConfig.DEFAULT;
        ed25519KeyParser = ParserConfig.DEFAULT;
    }

    public static final PrimitiveFactoryBinding ed25519PrivateKeyEntry;

    public static final TypeBinding ed25519PublicKeyTemplate;
    public static final SerializationConfig ed25519Serialization;
    public static final PrimitiveFactoryBinding ed25519PublicKeyEntry;
    public static final ParserConfig ed25519KeyParser;
    public static final KeyTypeBinding ed25519PrivateKeyTemplate;
}

// Stand-in for liboqs' Java binding (org.openquantumsafe): Signature, for "ML-DSA-65" only, run on
// BouncyCastle's ML-DSA-65 (FIPS 204 sizes: public key 1952, secret key 4032, signature 3309 bytes).
package org.openquantumsafe;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAKeyPairGenerator;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAPublicKeyParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSASigner;

public final class Signature {
    private static final MLDSAParameters PARAMS = MLDSAParameters.ml_dsa_65;
    private byte[] publicKey;
    private byte[] secretKey;

    public Signature(String algName) {
        this(algName, null);
    }

    public Signature(String algName, byte[] secretKey) {
        // Only ML-DSA-65 is accepted; liboqs' binding takes any signature scheme enabled in its
        // build.
        if (!"ML-DSA-65".equals(algName)) {
            throw new IllegalArgumentException("Unsupported signature: " + algName);
        }
        this.secretKey = secretKey == null ? null : secretKey.clone();
    }

    /**
     * Returns nothing here; liboqs' binding returns the new public key.
     */
    public void generate_keypair() {
        MLDSAKeyPairGenerator generator = new MLDSAKeyPairGenerator();
        generator.init(new MLDSAKeyGenerationParameters(new SecureRandom(), PARAMS));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        publicKey = ((MLDSAPublicKeyParameters) keyPair.getPublic()).getEncoded();
        secretKey = ((MLDSAPrivateKeyParameters) keyPair.getPrivate()).getEncoded();
    }

    public byte[] export_public_key() {
        return publicKey;
    }

    public byte[] export_secret_key() {
        return secretKey;
    }

    public byte[] sign(byte[] message) {
        MLDSASigner signer = new MLDSASigner();
        signer.init(true, new MLDSAPrivateKeyParameters(PARAMS, secretKey));
        signer.update(message, 0, message.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean verify(byte[] message, byte[] signature, byte[] publicKey) {
        MLDSASigner verifier = new MLDSASigner();
        verifier.init(false, new MLDSAPublicKeyParameters(PARAMS, publicKey));
        verifier.update(message, 0, message.length);
        return verifier.verifySignature(signature);
    }

    public void dispose_sig() {
        if (secretKey != null) {
            Arrays.fill(secretKey, (byte) 0);
        }
        secretKey = null;
        publicKey = null;
    }
}

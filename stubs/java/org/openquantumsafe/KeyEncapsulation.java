// Stand-in for liboqs' Java binding (org.openquantumsafe): KeyEncapsulation, for "Kyber768" only,
// run as ML-KEM-768 on BouncyCastle (same key, ciphertext and secret sizes).
package org.openquantumsafe;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyPairGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters;

public final class KeyEncapsulation {
    /**
     * ML-KEM-768 keeps Kyber768's sizes but derives its shared secret differently, so ciphertexts
     * and secrets here do not match liboqs' Kyber768 for the same keys.
     */
    private static final MLKEMParameters PARAMS = MLKEMParameters.ml_kem_768;
    private byte[] publicKey;
    private byte[] secretKey;

    public KeyEncapsulation(String algName) {
        this(algName, null);
    }

    public KeyEncapsulation(String algName, byte[] secretKey) {
        if (!"Kyber768".equals(algName)) {
            throw new IllegalArgumentException("Unsupported KEM: " + algName);
        }
        this.secretKey = secretKey == null ? null : secretKey.clone();
    }

    /**
     * Returns nothing here; liboqs' binding returns the new public key.
     */
    public void generate_keypair() {
        MLKEMKeyPairGenerator generator = new MLKEMKeyPairGenerator();
        generator.init(new MLKEMKeyGenerationParameters(new SecureRandom(), PARAMS));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        publicKey = ((MLKEMPublicKeyParameters) keyPair.getPublic()).getEncoded();
        secretKey = ((MLKEMPrivateKeyParameters) keyPair.getPrivate()).getEncoded();
    }

    public byte[] export_public_key() {
        return publicKey;
    }

    public byte[] export_secret_key() {
        return secretKey;
    }

    /** Left: the ciphertext; right: the shared secret. */
    public Pair<byte[], byte[]> encap_secret(byte[] publicKey) {
        SecretWithEncapsulation result = new MLKEMGenerator(new SecureRandom())
                .generateEncapsulated(new MLKEMPublicKeyParameters(PARAMS, publicKey));
        return new Pair<>(result.getEncapsulation(), result.getSecret());
    }

    public byte[] decap_secret(byte[] ciphertext) {
        return new MLKEMExtractor(new MLKEMPrivateKeyParameters(PARAMS, secretKey)).extractSecret(ciphertext);
    }

    public void dispose_KEM() {
        if (secretKey != null) {
            Arrays.fill(secretKey, (byte) 0);
        }
        secretKey = null;
        publicKey = null;
    }
}

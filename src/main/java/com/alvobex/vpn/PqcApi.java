/*
 * Interface of six post-quantum signing, key-encapsulation and AES-GCM operations whose inputs
 * travel as Base64 strings. Each method hands its result to a callback instead of returning it.
 * Companion exposes the channel setup that binds these methods.
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function1;

public interface PqcApi {
    public static final PqcMessageChannels Companion = PqcMessageChannels.INSTANCE;

    void aesGcmWrap(String wrappingKeyBase64, String plaintextBase64, Function1 callback);

    void decapsulateAndDerivePsk(String kyberCiphertextBase64, String kyberSecretKeyBase64, Function1 callback);

    void generateKeypairs(Function1 callback);

    void kyberEncapsulate(String serverPubKeyBase64, Function1 callback);

    void signMessage(String messageBase64, String dilithiumSecretKeyBase64, Function1 callback);

    void verifySignature(String messageBase64, String signatureBase64, String dilithiumPublicKeyBase64, Function1 callback);
}

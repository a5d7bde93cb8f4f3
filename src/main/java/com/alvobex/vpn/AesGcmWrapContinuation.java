/*
 * Runs one AES-GCM encryption as a coroutine body that never suspends. The constructor captures
 * the Base64 key, the plaintext and the callback. create copies them into a fresh instance bound
 * to a new continuation, and invokeSuspend does all the work in a single step. The callback gets
 * either the Base64 ciphertext-plus-tag string or a failure value built from the caught exception,
 * so callers must handle both shapes.
 */
package com.alvobex.vpn;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Performs AES-GCM wrap with a zero-filled 12-byte nonce.
 *
 * Input:
 *   - [wrappingKeyBase64]: AES key, Base64-encoded
 *   - [plaintextBase64]:   plaintext, Base64-encoded
 *
 * Output: ciphertext || 16-byte tag, Base64-encoded, passed to the callback as a Result.
 */
public final class AesGcmWrapContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String wrappingKeyBase64;
    public final String plaintextBase64;
    public final Function1 callback;

    public AesGcmWrapContinuation(String wrappingKeyBase64, String plaintextBase64, Function1 callback, Continuation completion) {
        super(2, completion);
        this.wrappingKeyBase64 = wrappingKeyBase64;
        this.plaintextBase64 = plaintextBase64;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object scope, Object cont) {
        // A new instance is built for each run, so the captured arguments are reused without
        // sharing continuation state; invokeSuspend then runs to completion on the calling thread.
        AesGcmWrapContinuation continuation = (AesGcmWrapContinuation) create(scope, (Continuation) cont);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object object, Continuation cont) {
        return new AesGcmWrapContinuation(this.wrappingKeyBase64, this.plaintextBase64, this.callback, cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure value passed in on resumption is rethrown here, before any crypto runs; invoke
        // always passes Unit.
        ResultKt.throwOnFailure(result);
        try {
            // Malformed Base64 throws IllegalArgumentException, and a key that is not 16, 24 or 32
            // bytes makes init throw; both reach the catch and go to the callback as failures.
            byte[] wrappingKey = Base64.decode(this.wrappingKeyBase64, Base64.NO_WRAP);
            byte[] plaintext = Base64.decode(this.plaintextBase64, Base64.NO_WRAP);

            Log.d("PqcMethodHandler", "aesGcmWrap — key=" + wrappingKey.length + " bytes, plain=" + plaintext.length + " bytes");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(wrappingKey, "AES");
            byte[] nonce = new byte[12];
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);
            // doFinal appends the 128-bit tag to the ciphertext, so a 32-byte plaintext gives 48
            // bytes of output, which encode as 64 Base64 characters.
            byte[] output = cipher.doFinal(plaintext);

            // Overwrites the decoded key copy once the cipher has been initialised and has
            // finished with it.
            Arrays.fill(wrappingKey, (byte) 0);

            Log.d("PqcMethodHandler", "aesGcmWrap — output=" + output.length + " bytes");
            String encoded = Base64.encodeToString(output, Base64.NO_WRAP);
            callback.invoke(encoded);
        } catch (Exception e) {
            Log.e("PqcMethodHandler", "aesGcmWrap failed", e);
            callback.invoke(ResultKt.createFailure(e));
        }
        return Unit.INSTANCE;
    }
}

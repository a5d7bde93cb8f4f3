/*
 * Encapsulates against a server's Kyber768 public key, given as Base64. A 32-byte wrapping key is
 * derived from the resulting shared secret through the handler's hkdfSha256, using an empty salt
 * and the "onion_key_wrap_v1" label. The callback receives a PqcEncapResult holding the Base64
 * ciphertext and the Base64 wrapping key. Any exception reaches the callback as a Kotlin failure
 * result instead.
 */
package com.alvobex.vpn;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.openquantumsafe.KeyEncapsulation;
import org.openquantumsafe.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.text.Charsets;

public final class KyberEncapsulate extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String serverPublicKey;
   public final PqcMethodHandler handler;
   public final Function1 callback;

   public KyberEncapsulate(String serverPublicKey, PqcMethodHandler handler, Function1 callback, Continuation completion) {
      super(2, completion);
      this.serverPublicKey = serverPublicKey;
      this.handler = handler;
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new KyberEncapsulate(serverPublicKey, handler, callback, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      try {
         byte[] serverPubKeyBytes = Base64.decode(serverPublicKey, Base64.NO_WRAP);
         Log.d("PqcMethodHandler", "kyberEncapsulate — serverPubKey=" + serverPubKeyBytes.length + " bytes");
         // No secret key is supplied, because encapsulation needs only the peer's public key.
         KeyEncapsulation kem = new KeyEncapsulation("Kyber768");
         Pair pair;
         // The inner catch disposes the KEM before rethrowing, so a failed encapsulation still
         // releases the native object; the outer catch then reports the error.
         try {
            pair = kem.encap_secret(serverPubKeyBytes);
         } catch (RuntimeException e) {
            kem.dispose_KEM();
            throw e;
         }
         // The pair's left element is the ciphertext and its right element the shared secret. Both
         // are copied before dispose_KEM.
         byte[] encapsulatedKey = (byte[]) pair.getLeft();
         byte[] ciphertext = Arrays.copyOf(encapsulatedKey, encapsulatedKey.length);
         byte[] secret = (byte[]) pair.getRight();
         byte[] sharedSecret = Arrays.copyOf(secret, secret.length);
         kem.dispose_KEM();
         Log.d("PqcMethodHandler", "kyberEncapsulate — ct=" + ciphertext.length + " bytes, ss=" + sharedSecret.length + " bytes");
         byte[] salt = new byte[0];
         byte[] info = "onion_key_wrap_v1".getBytes(Charsets.UTF_8);
         // A different info label from the PSK derivation means the same shared secret would yield
         // unrelated keys for the two uses.
         byte[] wrappingKey = handler.hkdfSha256(sharedSecret, salt, info, 32);
         // Zeroes the shared secret as soon as the wrapping key has been derived from it.
         Arrays.fill(sharedSecret, (byte) 0);
         String ciphertextBase64 = Base64.encodeToString(ciphertext, Base64.NO_WRAP);
         // Both strings are built before wrappingKey goes to fill, so the result does not depend on
         // fill.
         String wrappingKeyBase64 = Base64.encodeToString(wrappingKey, Base64.NO_WRAP);
         PqcEncapResult encapResult = new PqcEncapResult(ciphertextBase64, wrappingKeyBase64);
         Arrays.fill(wrappingKey, (byte) 0);
         callback.invoke(encapResult);
      } catch (Exception e) {
         Log.e("PqcMethodHandler", "kyberEncapsulate failed", e);
         callback.invoke(ResultKt.createFailure(e));
      }
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      KyberEncapsulate coroutine = (KyberEncapsulate) create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}

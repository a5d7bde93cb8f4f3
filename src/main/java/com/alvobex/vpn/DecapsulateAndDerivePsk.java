/*
 * Runs as a coroutine body that turns a Kyber768 ciphertext and the caller's secret key, both
 * Base64 text, into a 32-byte preshared key. It decapsulates with liboqs's KeyEncapsulation and
 * passes the shared secret to the handler's hkdfSha256 with an empty salt and a fixed info label.
 * The Base64 key is then wrapped in a PqcPskResult and handed to the callback. Any exception
 * reaches the same callback as a Kotlin failure result, so the callback reports both outcomes.
 */
package com.alvobex.vpn;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.openquantumsafe.KeyEncapsulation;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.text.Charsets;

public final class DecapsulateAndDerivePsk extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String ciphertext;
   public final String secretKey;
   public final PqcMethodHandler handler;
   public final Function1 callback;

   public DecapsulateAndDerivePsk(String ciphertext, String secretKey, PqcMethodHandler handler, Function1 callback, Continuation completion) {
      super(2, completion);
      this.ciphertext = ciphertext;
      this.secretKey = secretKey;
      this.handler = handler;
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DecapsulateAndDerivePsk(ciphertext, secretKey, handler, callback, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the resume value is a failure; invoke below resumes with Unit, so on that path
      // this passes through.
      ResultKt.throwOnFailure(result);
      try {
         // Malformed input throws here and ends in the failure callback.
         byte[] ciphertextBytes = Base64.decode(ciphertext, Base64.NO_WRAP);
         byte[] secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP);
         Log.d("PqcMethodHandler", "decapsulate — ct=" + ciphertextBytes.length + " bytes, sk=" + secretKeyBytes.length + " bytes");
         // Building the KEM from the secret key is what lets decap_secret recover the shared
         // secret that the peer's encapsulation produced.
         KeyEncapsulation kem = new KeyEncapsulation("Kyber768", secretKeyBytes);
         byte[] sharedSecret = kem.decap_secret(ciphertextBytes);
         // Releases the native KEM object once the shared secret is in a Java array.
         kem.dispose_KEM();
         Log.d("PqcMethodHandler", "decapsulate — sharedSecret=" + sharedSecret.length + " bytes");
         // The empty salt and the "wireguard_psk_v1" label fix the HKDF inputs, so the same
         // ciphertext and key always derive the same PSK; 32 bytes is the size of a WireGuard
         // preshared key.
         byte[] salt = new byte[0];
         byte[] info = "wireguard_psk_v1".getBytes(Charsets.UTF_8);
         byte[] psk = handler.hkdfSha256(sharedSecret, salt, info, 32);
         Log.d("PqcMethodHandler", "HKDF-SHA256 — psk=" + psk.length + " bytes");
         // Zeroes the raw shared secret once the PSK is derived, so only the derived key remains.
         Arrays.fill(sharedSecret, (byte) 0);
         // The string is built before psk is handed to fill, so the result does not depend on what
         // fill does.
         String pskBase64 = Base64.encodeToString(psk, Base64.NO_WRAP);
         PqcPskResult pskResult = new PqcPskResult(pskBase64);
         Arrays.fill(psk, (byte) 0);
         callback.invoke(pskResult);
      } catch (Exception e) {
         Log.e("PqcMethodHandler", "decapsulateAndDerivePsk failed", e);
         // createFailure wraps the exception as a Result failure value, which the callback must
         // tell apart from a PqcPskResult.
         callback.invoke(ResultKt.createFailure(e));
      }
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh coroutine with the given completion and runs its body synchronously,
      // returning Unit instead of a suspension marker.
      DecapsulateAndDerivePsk coroutine = (DecapsulateAndDerivePsk) create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}

/*
 * Checks an ML-DSA-65 signature over a message, with all three inputs Base64-encoded, using a
 * fresh liboqs Signature verifier that a finally block disposes. A boolean validity result reaches
 * the callback. Decoding or verifier errors reach it as a Kotlin failure result instead, so a
 * false answer and an error stay distinguishable.
 */
package com.alvobex.vpn;

import android.util.Base64;
import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.openquantumsafe.Signature;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class VerifySignature extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String message;
   public final String signature;
   public final String publicKey;
   public final Function1 callback;

   public VerifySignature(String message, String signature, String publicKey, Function1 callback, Continuation completion) {
      super(2, completion);
      this.message = message;
      this.signature = signature;
      this.publicKey = publicKey;
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new VerifySignature(message, signature, publicKey, callback, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      try {
         byte[] messageBytes = Base64.decode(message, Base64.NO_WRAP);
         byte[] sigBytes = Base64.decode(signature, Base64.NO_WRAP);
         byte[] pkBytes = Base64.decode(publicKey, Base64.NO_WRAP);
         // No secret key is needed; the public key goes straight to verify, so the verifier is
         // built from the algorithm name alone.
         Signature verifier = new Signature("ML-DSA-65");
         boolean valid;
         try {
            valid = verifier.verify(messageBytes, sigBytes, pkBytes);
         } finally {
            verifier.dispose_sig();
         }
         Log.d("PqcMethodHandler", "verifySignature — valid=" + valid);
         // The boolean is boxed to Boolean. False means the check ran and did not match, not that
         // an error occurred.
         callback.invoke(valid);
      } catch (Exception e) {
         Log.e("PqcMethodHandler", "verifySignature failed", e);
         callback.invoke(ResultKt.createFailure(e));
      }
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      VerifySignature coroutine = (VerifySignature) create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}

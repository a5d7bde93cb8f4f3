/*
 * Signs a Base64-encoded message with an ML-DSA-65 secret key through liboqs and passes the Base64
 * signature string to the callback. The signer is disposed in a finally block whether signing
 * succeeds or throws. Key and signature sizes are logged and compared against ML-DSA-65 and
 * Dilithium3 expectations without affecting the result. Decoding, construction or signing errors
 * reach the callback as a Kotlin failure result.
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

public final class SignMessage extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String message;
   public final String secretKey;
   public final Function1 callback;

   public SignMessage(String message, String secretKey, Function1 callback, Continuation completion) {
      super(2, completion);
      this.message = message;
      this.secretKey = secretKey;
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SignMessage(message, secretKey, callback, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      try {
         // The message arrives as Base64, so arbitrary binary data can be signed; it is decoded
         // before signing.
         byte[] messageBytes = Base64.decode(message, Base64.NO_WRAP);
         byte[] secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP);
         Log.d("PqcMethodHandler", "signMessage — message=" + messageBytes.length + " bytes, sk=" + secretKeyBytes.length + " bytes");
         Signature signer = new Signature("ML-DSA-65", secretKeyBytes);
         byte[] sig;
         try {
            sig = signer.sign(messageBytes);
         } finally {
            signer.dispose_sig();
         }
         Log.d("PqcMethodHandler", "signMessage — sig=" + sig.length + " bytes");
         // The ML-DSA-65 check accepts any signature up to 3309 bytes, while the Dilithium3 check
         // needs exactly 4000 and 3293. For example, sk=4032 with sig=3309 logs CORRECT, and
         // sk=4032 with sig=3310 logs UNEXPECTED.
         if (secretKeyBytes.length == 4032 && sig.length <= 3309) {
            Log.d("PqcMethodHandler", "signMessage — sizes match ML-DSA-65 (FIPS 204) — CORRECT");
         } else if (secretKeyBytes.length == 4000 && sig.length == 3293) {
            Log.e("PqcMethodHandler", "signMessage — sizes match Dilithium3 R3 — WRONG ALGO!");
         } else {
            Log.e("PqcMethodHandler", "signMessage — UNEXPECTED sizes sk=" + secretKeyBytes.length + " sig=" + sig.length);
         }

         String sigBase64 = Base64.encodeToString(sig, Base64.NO_WRAP);
         // On success the callback receives a plain String, not a wrapper type.
         callback.invoke(sigBase64);
      } catch (Exception e) {
         Log.e("PqcMethodHandler", "signMessage failed", e);
         callback.invoke(ResultKt.createFailure(e));
      }
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SignMessage coroutine = (SignMessage) create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}

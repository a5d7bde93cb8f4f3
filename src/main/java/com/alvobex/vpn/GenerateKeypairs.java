/*
 * Generates a fresh Kyber768 KEM keypair and an ML-DSA-65 signature keypair with liboqs. Each key
 * is copied out before its native object is disposed, and the four keys reach the callback as
 * Base64 strings in a PqcKeypairs. In between, the key sizes are logged and the signature secret
 * key length is compared against two known sizes. A sign-then-verify self-test also runs, and its
 * result or error is only logged. An exception during generation or encoding reaches the callback
 * as a Kotlin failure result.
 */
package com.alvobex.vpn;

import android.util.Base64;
import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.openquantumsafe.KeyEncapsulation;
import org.openquantumsafe.Signature;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.text.Charsets;

public final class GenerateKeypairs extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Function1 callback;

   public GenerateKeypairs(Function1 callback, Continuation completion) {
      super(2, completion);
      this.callback = callback;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new GenerateKeypairs(callback, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      try {
         KeyEncapsulation kem = new KeyEncapsulation("Kyber768");
         kem.generate_keypair();
         byte[] exportedKemPk = kem.export_public_key();
         // Copies are taken before dispose_KEM, so the arrays kept here are separate from those
         // the KEM object returned.
         byte[] kemPk = Arrays.copyOf(exportedKemPk, exportedKemPk.length);
         byte[] exportedKemSk = kem.export_secret_key();
         byte[] kemSk = Arrays.copyOf(exportedKemSk, exportedKemSk.length);
         kem.dispose_KEM();
         Signature signature = new Signature("ML-DSA-65");
         signature.generate_keypair();
         byte[] exportedSigPk = signature.export_public_key();
         byte[] sigPk = Arrays.copyOf(exportedSigPk, exportedSigPk.length);
         byte[] exportedSigSk = signature.export_secret_key();
         byte[] sigSk = Arrays.copyOf(exportedSigSk, exportedSigSk.length);
         signature.dispose_sig();
         Log.d("PqcMethodHandler", "Generated PQC keypairs (liboqs 0.9.0) — kemPk=" + kemPk.length + ", kemSk=" + kemSk.length + ", sigPk=" + sigPk.length + ", sigSk=" + sigSk.length);
         // 4032 bytes is the logged ML-DSA-65 secret key size and 4000 the Dilithium3 round-3
         // size. Every branch only logs, and generation continues whatever the length.
         if (sigSk.length == 4032) {
            Log.d("PqcMethodHandler", "KEY SIZES CONFIRM: ML-DSA-65 FIPS 204 (correct — matches desktop)");
         } else if (sigSk.length == 4000) {
            Log.e("PqcMethodHandler", "KEY SIZES MISMATCH: Got Dilithium3 R3 sk=4000 — WRONG NATIVE LIB!");
         } else {
            Log.e("PqcMethodHandler", "KEY SIZES UNEXPECTED: sigSk=" + sigSk.length + " — unknown algorithm!");
         }

         // The self-test has its own catch, so a signing or verification error is logged without
         // stopping the keys from being returned.
         try {
            byte[] testMessage = "self-test".getBytes(Charsets.UTF_8);
            // Signs with the new secret key and checks the signature with the new public key on a
            // separate verifier; a FAIL is logged but does not abort.
            Signature signer = new Signature("ML-DSA-65", sigSk);
            byte[] testSig = signer.sign(testMessage);
            signer.dispose_sig();
            Signature verifier = new Signature("ML-DSA-65");
            boolean valid = verifier.verify(testMessage, testSig, sigPk);
            verifier.dispose_sig();
            Log.d("PqcMethodHandler", "SELF-TEST sign+verify: ".concat(valid ? "PASS" : "FAIL"));
         } catch (Exception e) {
            Log.e("PqcMethodHandler", "SELF-TEST EXCEPTION", e);
         }

         // NO_WRAP keeps each Base64 string on one line with no inserted newlines.
         String kemPkBase64 = Base64.encodeToString(kemPk, Base64.NO_WRAP);
         String kemSkBase64 = Base64.encodeToString(kemSk, Base64.NO_WRAP);
         String sigPkBase64 = Base64.encodeToString(sigPk, Base64.NO_WRAP);
         String sigSkBase64 = Base64.encodeToString(sigSk, Base64.NO_WRAP);
         PqcKeypairs keypairs = new PqcKeypairs(kemPkBase64, kemSkBase64, sigPkBase64, sigSkBase64);
         callback.invoke(keypairs);
      } catch (Exception e) {
         Log.e("PqcMethodHandler", "generateKeypairs failed", e);
         callback.invoke(ResultKt.createFailure(e));
      }
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      GenerateKeypairs coroutine = (GenerateKeypairs) create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      coroutine.invokeSuspend(unit);
      return unit;
   }
}

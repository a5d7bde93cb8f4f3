/*
 * Bridges Flutter calls to post-quantum and symmetric crypto. onAttachedToEngine registers this
 * object as the PqcApi handler on the engine's messenger and loads the liboqs natives once per
 * process; onDetachedFromEngine registers null instead. Each API method wraps its arguments and
 * the reply callback in a coroutine object and launches it in GlobalScope on the Default
 * dispatcher, so the call returns at once and the callback fires later from a worker thread.
 * hkdfSha256 is shared with the coroutine objects that receive this handler.
 */
package com.alvobex.vpn;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function1;

import org.openquantumsafe.Common;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Flutter plugin exposing the post-quantum crypto operations (liboqs) through PqcApi.
 */
public final class PqcMethodHandler implements FlutterPlugin, PqcApi {

    private static final String TAG = "PqcMethodHandler";

    private static final String KEM_ALG = "Kyber768";

    private static final String SIG_ALG = "ML-DSA-65";

    private static final String HKDF_INFO = "wireguard_psk_v1";

    private static final String ONION_HKDF_INFO = "onion_key_wrap_v1";

    /**
     * A static flag, so a second engine attach in the same process skips loading; it is read and
     * written only inside the lock on Companion.
     */
    private static boolean nativeLoaded = false;

    /**
     * A new Mac is created on every call, so concurrent coroutines never share Mac state.
     */
    private final byte[] hmacSha256(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * HKDF-SHA256 as in RFC 5869: an extract step makes the pseudorandom key, then each round
     * computes T(i) = HMAC(prk, T(i-1) || info || i).
     */
    final byte[] hkdfSha256(byte[] ikm, byte[] salt, byte[] info, int length) throws InvalidKeyException, NoSuchAlgorithmException {
        // An empty salt is replaced by 32 zero bytes, the hash length, as HKDF prescribes.
        byte[] zeroSalt = salt.length == 0 ? new byte[32] : salt;
        byte[] prk = hmacSha256(zeroSalt, ikm);
        // Rounds are the ceiling of length over 32: length 32 gives 1 round, 48 gives 2, 0 gives
        // 0, and then the loop is skipped and an empty array is returned.
        int n = (length + 32 - 1) / 32;
        byte[] output = new byte[length];
        int offset = 0;
        byte[] prev = new byte[0];
        int i = 1;
        if (1 <= n) {
            while (true) {
                byte[] t = Arrays.copyOf(prev, prev.length + info.length);
                System.arraycopy(info, 0, t, prev.length, info.length);
                byte[] counterByte = new byte[1];
                counterByte[0] = (byte) i;
                byte[] hmacInput = Arrays.copyOf(t, t.length + 1);
                System.arraycopy(counterByte, 0, hmacInput, t.length, 1);
                prev = hmacSha256(prk, hmacInput);
                // The last round may be partial. For length 48, round 1 fills bytes 0 to 31 and
                // round 2 copies only 16 bytes.
                int toCopy = Math.min(32, length - offset);
                System.arraycopy(prev, 0, output, offset, toCopy);
                offset += toCopy;
                if (i == n) {
                    break;
                }
                i++;
            }
        }
        return output;
    }

    @Override
    public void aesGcmWrap(String wrappingKeyBase64, String plaintextBase64, Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        AesGcmWrapContinuation block = new AesGcmWrapContinuation(wrappingKeyBase64, plaintextBase64, callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        // GlobalScope ties the job to no lifecycle: it runs to completion even after the engine
        // detaches, and the callback still fires.
        BuildersKt.launch(scope, context, start, block);
    }

    @Override
    public void decapsulateAndDerivePsk(String kyberCiphertextBase64, String kyberSecretKeyBase64, Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        // This handler is passed in so the coroutine can reach hkdfSha256.
        DecapsulateAndDerivePsk block = new DecapsulateAndDerivePsk(kyberCiphertextBase64, kyberSecretKeyBase64, this, callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        BuildersKt.launch(scope, context, start, block);
    }

    @Override
    public void generateKeypairs(Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        GenerateKeypairs block = new GenerateKeypairs(callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        BuildersKt.launch(scope, context, start, block);
    }

    @Override
    public void kyberEncapsulate(String serverPubKeyBase64, Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        KyberEncapsulate block = new KyberEncapsulate(serverPubKeyBase64, this, callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        BuildersKt.launch(scope, context, start, block);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        PqcMessageChannels.setUp(PqcApi.Companion, binding.getBinaryMessenger(), this);

        // Locking on Companion makes check-then-load atomic when several engines attach at once,
        // so the native library loads only once.
        synchronized (Companion) {
            if (!nativeLoaded) {
                Common.loadNativeLibrary();
                nativeLoaded = true;
                Log.d(TAG, "liboqs native libraries loaded");
            }
        }

        Log.d(TAG, "PqcApi registered (liboqs: KEM=Kyber768, SIG=ML-DSA-65)");
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Passing null in place of this handler stops the channels from reaching it after detach.
        PqcMessageChannels.setUp(PqcApi.Companion, binding.getBinaryMessenger(), null);
    }

    @Override
    public void signMessage(String messageBase64, String dilithiumSecretKeyBase64, Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        SignMessage block = new SignMessage(messageBase64, dilithiumSecretKeyBase64, callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        BuildersKt.launch(scope, context, start, block);
    }

    @Override
    public void verifySignature(String messageBase64, String signatureBase64, String dilithiumPublicKeyBase64, Function1 callback) {
        CoroutineContext dispatcher = Dispatchers.getDefault();
        VerifySignature block = new VerifySignature(messageBase64, signatureBase64, dilithiumPublicKeyBase64, callback, null);
        EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
        CoroutineContext requestedContext = (2 & 1) != 0 ? emptyContext : dispatcher;
        CoroutineStart start = CoroutineStart.DEFAULT;
        CoroutineContext newContext = emptyContext.plus(requestedContext);
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null ? newContext.plus(defaultDispatcher) : newContext;
        CoroutineScope scope = GlobalScope.INSTANCE;
        BuildersKt.launch(scope, context, start, block);
    }

    public static final PqcMethodHandlerCompanion Companion = new PqcMethodHandlerCompanion();
}

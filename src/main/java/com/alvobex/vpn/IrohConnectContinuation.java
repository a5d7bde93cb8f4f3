/*
 * Coroutine body for one irohConnect call: it asks the native bridge for a handle to the given
 * peer within the given timeout, then answers Dart through the stored reply exactly once. On
 * success the handle goes through wrapResult. Any throwable, from loading or from connecting, is
 * logged and sent through wrapError instead. create copies the three fields onto a fresh
 * continuation, and invoke builds one and runs it at once with Unit.
 */
package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class IrohConnectContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WrapResultHandler callback;
    public final long timeoutMs;
    public final String peerAddress;

    public IrohConnectContinuation(String peerAddress, long timeoutMs, WrapResultHandler wrapResultHandler, Continuation continuation) {
        super(2, continuation);
        this.peerAddress = peerAddress;
        this.timeoutMs = timeoutMs;
        this.callback = wrapResultHandler;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new IrohConnectContinuation(this.peerAddress, this.timeoutMs, this.callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Throwable error;
        Object wrapResult;
        BasicMessageChannel.Reply reply = this.callback.reply;
        long timeoutMs = this.timeoutMs;
        String peerAddress = this.peerAddress;
        ResultKt.throwOnFailure(result);
        try {
            IrohBridge bridge = IrohBridge.INSTANCE;
            // Runs before every connect; if it throws, the catch below replies with the error and
            // irohConnect is never reached.
            bridge.ensureLoaded();
            long handle = bridge.irohConnect(peerAddress, timeoutMs);
            Log.i("IrohMethodHandler", "irohConnect(" + peerAddress + ", " + timeoutMs + ") → " + handle);
            Long boxedHandle = Long.valueOf(handle);
            // A Long is never a Result.Failure, so error is null here and the handle is sent; e.g.
            // a handle of 42 goes out as wrapResult(42).
            error = WrapResultHandler.exceptionOrNull(boxedHandle);
            VpnApiPigeonUtils vpnApiPigeonUtils = VpnApiPigeonUtils.INSTANCE;
            if (error != null) {
                wrapResult = vpnApiPigeonUtils.wrapError(error);
            } else {
                wrapResult = vpnApiPigeonUtils.wrapResult(boxedHandle);
            }
            reply.reply(wrapResult);
        } catch (Throwable throwable) {
            Log.e("IrohMethodHandler", "irohConnect error: " + throwable.getMessage());
            Exception exception = new Exception(throwable);
            VpnApiPigeonUtils utils = VpnApiPigeonUtils.INSTANCE;
            // createFailure wraps the exception in a Result.Failure, so exceptionOrNull returns it
            // and the error reply is the one sent.
            error = WrapResultHandler.exceptionOrNull(ResultKt.createFailure(exception));
            reply.reply(error != null ? utils.wrapError(error) : utils.wrapResult(null));
        }
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((IrohConnectContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}

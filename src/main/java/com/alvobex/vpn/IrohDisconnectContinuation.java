/*
 * Coroutine body for one irohDisconnect call: it tells the native bridge to close the given
 * handle, then answers Dart through the stored reply exactly once. On success the reply carries
 * null. Any throwable, from loading or from disconnecting, is logged and sent through wrapError.
 * create copies the handle and callback onto a fresh continuation, and invoke builds one and runs
 * it at once with Unit.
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

public final class IrohDisconnectContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WrapResultHandler callback;
    /**
     * Passed to the bridge as it is, with no range or zero check here.
     */
    public final long tunnelHandle;

    public IrohDisconnectContinuation(long tunnelHandle, WrapResultHandler wrapResultHandler, Continuation continuation) {
        super(2, continuation);
        this.tunnelHandle = tunnelHandle;
        this.callback = wrapResultHandler;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new IrohDisconnectContinuation(this.tunnelHandle, this.callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Throwable error;
        Unit unit = Unit.INSTANCE;
        BasicMessageChannel.Reply reply = this.callback.reply;
        long tunnelHandle = this.tunnelHandle;
        ResultKt.throwOnFailure(result);
        try {
            IrohBridge bridge = IrohBridge.INSTANCE;
            // Runs before every disconnect; if it throws, the catch replies with the error and
            // irohDisconnect is not called.
            bridge.ensureLoaded();
            bridge.irohDisconnect(tunnelHandle);
            Log.i("IrohMethodHandler", "irohDisconnect(" + tunnelHandle + ") done");
            // Runs the unit value through exceptionOrNull, the same check the connect path uses. The
            // success reply is always null.
            error = WrapResultHandler.exceptionOrNull(unit);
            VpnApiPigeonUtils vpnApiPigeonUtils = VpnApiPigeonUtils.INSTANCE;
            if (error != null) {
                reply.reply(vpnApiPigeonUtils.wrapError(error));
            } else {
                reply.reply(vpnApiPigeonUtils.wrapResult(null));
            }
        } catch (Throwable throwable) {
            Log.e("IrohMethodHandler", "irohDisconnect error: " + throwable.getMessage());
            // The error in the reply is this wrapper, whose message is the caught throwable's
            // toString and whose cause is that throwable.
            Exception exception = new Exception(throwable);
            VpnApiPigeonUtils utils = VpnApiPigeonUtils.INSTANCE;
            // createFailure yields a Result.Failure, so error is the wrapper and the wrapError
            // branch runs.
            error = WrapResultHandler.exceptionOrNull(ResultKt.createFailure(exception));
            if (error != null) {
                reply.reply(utils.wrapError(error));
            } else {
                reply.reply(utils.wrapResult(null));
            }
        }
        return unit;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((IrohDisconnectContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}

package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;

public final class IrohDisconnectContinuation extends E2.h_2 implements Function2 {

    public final WrapResultHandler $reply;
    public final long $tunnelHandle;

    public IrohDisconnectContinuation(long tunnelHandle, WrapResultHandler wrapResultHandler, C2.d_2 continuation) {
        super(2, continuation);
        this.$tunnelHandle = tunnelHandle;
        this.$reply = wrapResultHandler;
    }

    @Override
    public final C2.d_2 d(C2.d_2 continuation, Object obj) {
        return new IrohDisconnectContinuation(this.$tunnelHandle, this.$reply, continuation);
    }

    @Override
    public final Object g(Object obj) {
        Throwable error;
        z2.h_2 unit = z2.h_2.a;
        m2.c_2 reply = this.$reply.reply;
        long tunnelHandle = this.$tunnelHandle;
        D2.a_2 coroutineSingletons = D2.a_2.COROUTINE_SUSPENDED;
        b.f_2.K(obj);
        try {
            IrohBridge bridge = IrohBridge.INSTANCE;
            bridge.ensureLoaded();
            bridge.irohDisconnect(tunnelHandle);
            Log.i("IrohMethodHandler", "irohDisconnect(" + tunnelHandle + ") done");
            // Runs the unit value through z2.e_2.a, the same check the connect path uses. The
            // success reply is always null.
            error = z2.e_2.a(unit);
            VpnApiPigeonUtils vpnApiPigeonUtils = VpnApiPigeonUtils.INSTANCE;
            if (error != null) {
                reply.b(vpnApiPigeonUtils.wrapError(error));
            } else {
                reply.b(vpnApiPigeonUtils.wrapResult(null));
            }
        } catch (Throwable throwable) {
            Log.e("IrohMethodHandler", "irohDisconnect error: " + throwable.getMessage());
            // Errors thrown by ensureLoaded or irohDisconnect are wrapped in an Exception and
            // replied to, not rethrown.
            Exception exception = new Exception(throwable);
            VpnApiPigeonUtils utils = VpnApiPigeonUtils.INSTANCE;
            error = z2.e_2.a(b.f_2.i(exception));
            if (error != null) {
                reply.b(utils.wrapError(error));
            } else {
                reply.b(utils.wrapResult(null));
            }
        }
        return unit;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((IrohDisconnectContinuation) d((C2.d_2) continuation, (X2.u_2) scope)).g(z2.h_2.a);
    }
}

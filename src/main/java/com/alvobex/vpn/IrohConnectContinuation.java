package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;

public final class IrohConnectContinuation extends E2.h_2 implements Function2 {

    public final WrapResultHandler $reply;
    public final long $timeoutMs;
    public final String $peerAddress;

    public IrohConnectContinuation(String peerAddress, long timeoutMs, WrapResultHandler wrapResultHandler, C2.d_2 continuation) {
        super(2, continuation);
        this.$peerAddress = peerAddress;
        this.$timeoutMs = timeoutMs;
        this.$reply = wrapResultHandler;
    }

    @Override
    public final C2.d_2 d(C2.d_2 continuation, Object obj) {
        return new IrohConnectContinuation(this.$peerAddress, this.$timeoutMs, this.$reply, continuation);
    }

    @Override
    public final Object g(Object obj) {
        Throwable error;
        Object wrapResult;
        m2.c_2 reply = this.$reply.reply;
        long timeoutMs = this.$timeoutMs;
        String peerAddress = this.$peerAddress;
        D2.a_2 coroutineSingletons = D2.a_2.COROUTINE_SUSPENDED;
        b.f_2.K(obj);
        try {
            IrohBridge bridge = IrohBridge.INSTANCE;
            // ensureLoaded must run before the bridge call. If it fails, the catch below turns
            // that into an error reply.
            bridge.ensureLoaded();
            long irohConnect = bridge.irohConnect(peerAddress, timeoutMs);
            // Logs the peer address, the timeout and the returned handle on every successful call.
            Log.i("IrohMethodHandler", "irohConnect(" + peerAddress + ", " + timeoutMs + ") → " + irohConnect);
            Long l = new Long(irohConnect);
            error = z2.e_2.a(l);
            VpnApiPigeonUtils vpnApiPigeonUtils = VpnApiPigeonUtils.INSTANCE;
            if (error != null) {
                wrapResult = vpnApiPigeonUtils.wrapError(error);
            } else {
                wrapResult = vpnApiPigeonUtils.wrapResult(l);
            }
            reply.b(wrapResult);
        } catch (Throwable throwable) {
            Log.e("IrohMethodHandler", "irohConnect error: " + throwable.getMessage());
            // Catches any Throwable, including Errors, and wraps it in an Exception so it is
            // replied to and not propagated.
            Exception exception = new Exception(throwable);
            VpnApiPigeonUtils utils = VpnApiPigeonUtils.INSTANCE;
            error = z2.e_2.a(b.f_2.i(exception));
            reply.b(error != null ? utils.wrapError(error) : utils.wrapResult(null));
        }
        return z2.h_2.a;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((IrohConnectContinuation) d((C2.d_2) continuation, (X2.u_2) scope)).g(z2.h_2.a);
    }
}

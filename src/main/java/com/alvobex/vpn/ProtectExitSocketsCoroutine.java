package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;

/**
 * Coroutine that protects the exit node's socket descriptors and logs how many were protected.
 */
public final class ProtectExitSocketsCoroutine extends E2.h_2 implements Function2 {
    public final AlvobexExitService service;

    public ProtectExitSocketsCoroutine(AlvobexExitService alvobexExitService, C2.d_2 continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
    }

    @Override
    public final C2.d_2 d(C2.d_2 continuation, Object obj) {
        return new ProtectExitSocketsCoroutine(this.service, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object continuation) {
        X2.u_2 coroutineScope = (X2.u_2) obj;
        ProtectExitSocketsCoroutine coroutine = (ProtectExitSocketsCoroutine) d((C2.d_2) continuation, coroutineScope);
        z2.h_2 unit = z2.h_2.a;
        coroutine.g(unit);
        return unit;
    }

    @Override
    public final Object g(Object obj) {
        D2.a_2 coroutineSingletons = D2.a_2.COROUTINE_SUSPENDED;
        b.f_2.K(obj);
        // The count comes back from the service and is only logged, not returned.
        int protectedCount = this.service.protectExitSockets();
        // The tag matches ExitTunReadyReceiver, so both log lines group together.
        Log.i("AcmeSecure/ExitService", "ACTION_TUN_READY: protected " + protectedCount + " exit socket FD(s)");
        return z2.h_2.a;
    }
}

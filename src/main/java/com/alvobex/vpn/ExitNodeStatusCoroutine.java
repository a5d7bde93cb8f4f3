package com.alvobex.vpn;

import kotlin.jvm.functions.Function2;

/**
 * Coroutine that rewrites the exit node notification with a status string.
 */
public final class ExitNodeStatusCoroutine extends E2.h_2 implements Function2 {
    public final AlvobexExitService service;
    public final String status;

    public ExitNodeStatusCoroutine(AlvobexExitService alvobexExitService, String str, C2.d_2 continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
        this.status = str;
    }

    @Override
    public final C2.d_2 d(C2.d_2 continuation, Object obj) {
        // The copy keeps the same service and status.
        return new ExitNodeStatusCoroutine(this.service, this.status, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object continuation) {
        X2.u_2 coroutineScope = (X2.u_2) obj;
        ExitNodeStatusCoroutine coroutine = (ExitNodeStatusCoroutine) d((C2.d_2) continuation, coroutineScope);
        z2.h_2 unit = z2.h_2.a;
        coroutine.g(unit);
        return unit;
    }

    @Override
    public final Object g(Object obj) {
        D2.a_2 coroutineSingletons = D2.a_2.COROUTINE_SUSPENDED;
        b.f_2.K(obj);
        // A null status shows as the text "null" after the dash.
        this.service.updateNotification("Exit node active \u2014 " + this.status);
        return z2.h_2.a;
    }
}

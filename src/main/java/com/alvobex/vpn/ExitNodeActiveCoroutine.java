package com.alvobex.vpn;

import kotlin.jvm.functions.Function2;

/**
 * Coroutine that shows the exit node as active with zero clients, then starts the client count
 * poller.
 */
public final class ExitNodeActiveCoroutine extends E2.h_2 implements Function2 {
    public final AlvobexExitService service;

    public ExitNodeActiveCoroutine(AlvobexExitService alvobexExitService, C2.d_2 continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
    }

    @Override
    public final C2.d_2 d(C2.d_2 continuation, Object obj) {
        return new ExitNodeActiveCoroutine(this.service, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object continuation) {
        X2.u_2 coroutineScope = (X2.u_2) obj;
        // Each invoke runs on a fresh copy made by d, not on this instance.
        ExitNodeActiveCoroutine coroutine = (ExitNodeActiveCoroutine) d((C2.d_2) continuation, coroutineScope);
        z2.h_2 unit = z2.h_2.a;
        coroutine.g(unit);
        return unit;
    }

    @Override
    public final Object g(Object obj) {
        D2.a_2 coroutineSingletons = D2.a_2.COROUTINE_SUSPENDED;
        b.f_2.K(obj);
        AlvobexExitService alvobexExitService = this.service;
        // The count starts at 0, and this text is set before the poller starts.
        alvobexExitService.updateNotification("Exit node active \u2014 0 clients");
        alvobexExitService.startClientCountPoller();
        return z2.h_2.a;
    }
}

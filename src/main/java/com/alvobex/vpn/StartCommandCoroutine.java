/*
 * A suspend lambda holding the service and hops JSON; create copies them onto a new continuation,
 * and invoke runs that copy from its start.
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine that AlvobexVpnService.onStartCommand launches: connects the mesh VPN with the hops
 * JSON it was started with.
 */
public final class StartCommandCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlvobexVpnService service;
    public final String hopsJson;

    public StartCommandCoroutine(AlvobexVpnService alvobexVpnService, String hopsJson, Continuation continuation) {
        super(2, continuation);
        this.service = alvobexVpnService;
        this.hopsJson = hopsJson;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // A fresh instance per call, so each launch keeps its own continuation while sharing the
        // same service and JSON.
        return new StartCommandCoroutine(this.service, this.hopsJson, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((StartCommandCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result passed in is rethrown here before connecting; otherwise the return is
        // whatever connectWithProtect gives, COROUTINE_SUSPENDED included.
        kotlin.ResultKt.throwOnFailure(result);
        return this.service.connectWithProtect(this.hopsJson, this);
    }
}

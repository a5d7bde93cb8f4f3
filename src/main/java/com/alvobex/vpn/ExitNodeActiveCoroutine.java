/*
 * Coroutine body that marks an exit-node service as active. It sets the service's notification
 * text to report zero clients, then starts the service's client-count poller. It has the shape of
 * a Kotlin suspend lambda: create builds a copy bound to a new continuation, invoke runs that copy
 * once and returns Unit, and invokeSuspend does the work without ever suspending.
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class ExitNodeActiveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlvobexExitService service;

    public ExitNodeActiveCoroutine(AlvobexExitService alvobexExitService, Continuation continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ExitNodeActiveCoroutine(this.service, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Each invoke runs on a fresh copy made by create, not on this instance.
        ExitNodeActiveCoroutine coroutine = (ExitNodeActiveCoroutine) create(coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows when the coroutine was resumed with a failed Result, so in that
        // case neither the notification nor the poller is touched.
        ResultKt.throwOnFailure(result);
        AlvobexExitService alvobexExitService = this.service;
        // The notification is set before the poller is started.
        alvobexExitService.updateNotification("Exit node active \u2014 0 clients");
        alvobexExitService.startClientCountPoller();
        return Unit.INSTANCE;
    }
}

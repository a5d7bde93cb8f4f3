/*
 * Coroutine body that writes a caller-supplied status into the exit-node notification, after the
 * fixed active-node prefix and an em dash. create copies both the service and the status into a
 * new instance bound to the new continuation. invoke runs that copy once with Unit and returns
 * Unit without suspending.
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class ExitNodeStatusCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlvobexExitService service;
    public final String status;

    public ExitNodeStatusCoroutine(AlvobexExitService alvobexExitService, String status, Continuation continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
        this.status = status;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ExitNodeStatusCoroutine(this.service, this.status, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        ExitNodeStatusCoroutine coroutine = (ExitNodeStatusCoroutine) create(coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Example: a status of "3 clients" ends the text with "— 3 clients". A null status is
        // concatenated as the word null.
        this.service.updateNotification("Exit node active \u2014 " + this.status);
        return Unit.INSTANCE;
    }
}

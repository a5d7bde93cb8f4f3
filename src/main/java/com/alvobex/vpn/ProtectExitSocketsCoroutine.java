/*
 * Coroutine body, launched by ExitTunReadyReceiver, that asks the exit service to protect its exit
 * sockets and logs the count the call reports. It has the shape of a Kotlin suspend lambda: create
 * makes a copy bound to a new continuation, invoke runs that copy once, and invokeSuspend never
 * suspends.
 */
package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;

public final class ProtectExitSocketsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlvobexExitService service;

    public ProtectExitSocketsCoroutine(AlvobexExitService alvobexExitService, Continuation continuation) {
        super(2, continuation);
        this.service = alvobexExitService;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ProtectExitSocketsCoroutine(this.service, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        ProtectExitSocketsCoroutine coroutine = (ProtectExitSocketsCoroutine) create(coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume rethrows here, so protectExitSockets is not called.
        ResultKt.throwOnFailure(result);
        // Runs on whatever thread the launcher dispatched to; ExitTunReadyReceiver uses the IO
        // dispatcher. The int is only logged: for example, 2 logs "protected 2 exit socket FD(s)".
        int protectedCount = this.service.protectExitSockets();
        Log.i("AcmeSecure/ExitService", "ACTION_TUN_READY: protected " + protectedCount + " exit socket FD(s)");
        return Unit.INSTANCE;
    }
}

/*
 * A one-step suspend lambda: the first entry starts pollStatistics on the service, and the next
 * resumption completes with Unit. create binds a copy to a new continuation; invoke runs it with
 * Unit as the first result.
 */
package com.alvobex.vpn;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** The stats polling coroutine StartTunnelContinuation launches: runs pollStatistics(service). */
public final class StatsPollingLoop extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MyVpnService service;
    public int label;

    public StatsPollingLoop(MyVpnService service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StatsPollingLoop(this.service, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // label 0 marks the first entry; setting it to 1 before the call makes a later resumption
        // skip straight to Unit instead of polling again.
        if (this.label == 0) {
            this.label = 1;
            // COROUTINE_SUSPENDED while the loop waits; it resumes here once the loop ends.
            return StatsPollingLoopKt.pollStatistics(this.service, this);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StatsPollingLoop) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}

/*
 * Coroutine body that starts a WireGuard tunnel inside the VPN service and reports the outcome as
 * a TunnelResult rather than throwing. It tears down any earlier tunnel and enters the foreground.
 * It then builds and starts a new tunnel whose state and error callbacks feed back into the
 * service. Last, it launches a StatsPollingLoop job on the service scope, kept in connectJob. Any
 * Exception becomes a failed TunnelResult with a message.
 */
package com.alvobex.vpn;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class StartTunnelContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VpnConfig config;
    public final MyVpnService service;

    public StartTunnelContinuation(MyVpnService myVpnService, VpnConfig vpnConfig, Continuation continuation) {
        super(2, continuation);
        this.service = myVpnService;
        this.config = vpnConfig;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StartTunnelContinuation(this.service, this.config, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String message;
        ResultKt.throwOnFailure(result);
        MyVpnService myVpnService = this.service;
        VpnConfig vpnConfig = this.config;
        try {
            // Runs before the new tunnel is built, so each start goes through teardown first.
            myVpnService.teardownTunnel();
            myVpnService.startForeground(1, myVpnService.buildNotification());
            WireGuardTunnel wireGuardTunnel = new WireGuardTunnel(myVpnService, vpnConfig, state -> { myVpnService.onTunnelStateChanged((TunnelState) state); return Unit.INSTANCE; }, error -> { myVpnService.onTunnelError((String) error); return Unit.INSTANCE; });
            // Stored before start(), so if start throws, service.tunnel still points at this
            // instance.
            myVpnService.tunnel = wireGuardTunnel;
            wireGuardTunnel.start();
            // Launched only after start() returns, so a failed start leaves connectJob unchanged.
            myVpnService.connectJob = BuildersKt.launch(myVpnService.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StatsPollingLoop(myVpnService, null));
            return new TunnelResult(true, null);
        } catch (Exception e) {
            Log.e("MyVpnService", "Failed to start tunnel", e);
            String exceptionMessage = e.getMessage();
            if (exceptionMessage != null) {
                message = exceptionMessage;
            } else {
                // A null exception message becomes "Unknown error", so a failed result always
                // carries text.
                message = "Unknown error";
            }
            return new TunnelResult(false, message);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((StartTunnelContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}

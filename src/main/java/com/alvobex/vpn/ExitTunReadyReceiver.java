/*
 * Broadcast receiver bound to one exit-node service. On each broadcast it reads the service's
 * isExitRunning flag and, only when that flag is set, logs the event and launches
 * ProtectExitSocketsCoroutine on the IO dispatcher.
 */
package com.alvobex.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ExitTunReadyReceiver extends BroadcastReceiver {
    public final AlvobexExitService service;

    public ExitTunReadyReceiver(AlvobexExitService alvobexExitService) {
        this.service = alvobexExitService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        AlvobexExitService alvobexExitService = this.service;
        // When the exit node is not running, the broadcast is ignored and nothing is logged.
        if (alvobexExitService.isExitRunning) {
            Log.i("AcmeSecure/ExitService", "ACTION_TUN_READY received — protecting exit socket FDs (dual-role)");
            // A fresh scope is built for each broadcast, so the launched job has no parent here.
            // onReceive returns at once without waiting for the protection to finish.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProtectExitSocketsCoroutine(alvobexExitService, null));
        }
    }
}

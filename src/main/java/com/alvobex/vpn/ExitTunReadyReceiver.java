package com.alvobex.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class ExitTunReadyReceiver extends BroadcastReceiver {
    public final AlvobexExitService service;

    public ExitTunReadyReceiver(AlvobexExitService alvobexExitService) {
        this.service = alvobexExitService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        AlvobexExitService alvobexExitService = this.service;
        // Broadcasts that arrive while no exit node runs are ignored.
        if (alvobexExitService.isExitRunning) {
            Log.i("AcmeSecure/ExitService", "ACTION_TUN_READY received — protecting exit socket FDs (dual-role)");
            CoroutineDispatcher dispatcher = Dispatchers.getDefault();
            // Protection runs in ProtectExitSocketsCoroutine rather than inside onReceive.
            X2.w_2.h(X2.w_2.a(Dispatchers.getIO()), null, new ProtectExitSocketsCoroutine(alvobexExitService, null), 3);
        }
    }
}

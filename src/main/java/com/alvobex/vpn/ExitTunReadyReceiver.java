package com.alvobex.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
            e3.e_2 dispatcher = X2.C_2.a;
            // Protection runs in ProtectExitSocketsCoroutine rather than inside onReceive.
            X2.w_2.h(X2.w_2.a(e3.d_2.p), null, new ProtectExitSocketsCoroutine(alvobexExitService, null), 3);
        }
    }
}

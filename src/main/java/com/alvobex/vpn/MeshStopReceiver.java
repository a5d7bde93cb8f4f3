/*
 * Broadcast receiver tied to one VPN service. On any broadcast it receives, it logs the stop and
 * calls stopSelf on that service; it never reads the intent's action.
 */
package com.alvobex.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class MeshStopReceiver extends BroadcastReceiver {
    public final AlvobexVpnService service;

    public MeshStopReceiver(AlvobexVpnService alvobexVpnService) {
        this.service = alvobexVpnService;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Log.i("AcmeSecure/MeshVpnService", "Stop action tapped — disconnecting mesh VPN");
        this.service.stopSelf();
    }
}

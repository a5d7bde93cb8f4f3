/*
 * Adapts the WireGuard backend's Tunnel callback to WireGuardTunnel. WireGuardTunnel.start passes
 * this object to the backend. Each state the backend reports is mapped to a TunnelState, stored on
 * the owner, and then passed to the owner's onStateChanged callback.
 */
package com.alvobex.vpn;

import com.wireguard.android.backend.Tunnel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class TunnelStateListener implements Tunnel {
    public final WireGuardTunnel tunnel;

    public TunnelStateListener(WireGuardTunnel wireGuardTunnel) {
        this.tunnel = wireGuardTunnel;
    }

    @Override // com.wireguard.android.backend.Tunnel
    public final String getName() {
        // A fixed name, so every tunnel reports the same one.
        return "alvobex_p2p";
    }

    @Override // com.wireguard.android.backend.Tunnel
    public final void onStateChange(Tunnel.State newState) {
        TunnelState tunnelState;
        Intrinsics.checkNotNullParameter(newState, "newState");
        switch (newState) {
            case UP:
                tunnelState = TunnelState.CONNECTED;
                break;
            case DOWN:
                tunnelState = TunnelState.DISCONNECTED;
                break;
            case TOGGLE:
                tunnelState = TunnelState.CONNECTING;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        WireGuardTunnel wireGuardTunnel = this.tunnel;
        // The owner's state is written before the callback runs, so the callback sees the new
        // value.
        wireGuardTunnel.state = tunnelState;
        wireGuardTunnel.onStateChanged.invoke(tunnelState);
    }
}

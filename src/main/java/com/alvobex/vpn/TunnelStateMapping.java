/*
 * Builds a lookup from Tunnel.State ordinals to switch case numbers: DOWN gives 1, UP gives 2 and
 * TOGGLE gives 3.
 */
package com.alvobex.vpn;

import com.wireguard.android.backend.Tunnel;

public abstract class TunnelStateMapping {
    // Maps Tunnel.State ordinals to switch case indices.
    public static final int[] CASE_BY_STATE_ORDINAL;

    static {
        int[] map = new int[Tunnel.State.values().length];
        // A constant missing at run time raises NoSuchFieldError, which is ignored, leaving that
        // slot at 0.
        try {
            map[Tunnel.State.DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tunnel.State.UP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Tunnel.State.TOGGLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CASE_BY_STATE_ORDINAL = map;
    }
}

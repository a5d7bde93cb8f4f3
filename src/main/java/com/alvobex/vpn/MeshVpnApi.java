/*
 * Exposes the MeshVpnHostApi singleton as a constant and declares no methods.
 */
package com.alvobex.vpn;

public interface MeshVpnApi {
    public static final MeshVpnHostApi vpnHostApi = MeshVpnHostApi.INSTANCE;
}

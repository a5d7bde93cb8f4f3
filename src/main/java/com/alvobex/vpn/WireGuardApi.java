package com.alvobex.vpn;

/**
 * Declares no methods and only exposes MeshExitApiImpl.instance as a constant.
 */
public interface WireGuardApi {
    public static final MeshExitApiImpl exitApi = MeshExitApiImpl.instance;
}

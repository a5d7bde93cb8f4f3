/*
 * Exposes the MeshExitHostApi singleton as a constant and declares no methods.
 */
package com.alvobex.vpn;

public interface MeshExitApi {
    public static final MeshExitHostApi hostApi = MeshExitHostApi.INSTANCE;
}

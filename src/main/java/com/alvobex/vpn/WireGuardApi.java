package com.alvobex.vpn;

/**
 * Declares no methods and only exposes WireGuardApiSetup.instance as a constant.
 */
public interface WireGuardApi {
    public static final WireGuardApiSetup exitApi = WireGuardApiSetup.instance;
}

package com.alvobex.vpn;

/**
 * Reached as AlvobexVpnService.Companion, but it declares no members to call.
 */
public final class AlvobexVpnServiceCompanion {
}

/*
 * An empty final class with no fields or methods, holding no state.
 */
package com.alvobex.vpn;

public final class NpqVpnPluginCompanion {
}

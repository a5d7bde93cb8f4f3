package com.alvobex.vpn;

/**
 * An empty class with no fields and no methods of its own.
 */
public final class ReservedPlaceholder {
}

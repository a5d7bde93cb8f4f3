/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.alvobex.vpn;

public final class UnusedStub {
}

/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.alvobex.vpn;

public final class EmptyMarkerOne {
}

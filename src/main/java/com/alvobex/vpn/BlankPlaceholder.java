/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.alvobex.vpn;

public final class BlankPlaceholder {
}

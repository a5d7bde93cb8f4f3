/*
 * One Kotlin function object whose behavior is fixed by the kind given at construction. Kind 0
 * ignores its argument and returns Unit. Kinds 1 and 2 render a Byte as two lowercase hex digits.
 * Any other kind normalizes one AllowedIPs entry.
 */
package com.alvobex.vpn;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MappingFunction implements Function1 {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        Object result;
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                Byte b = (Byte) value;
                // The byte is boxed into a one-element argument array, and for a negative byte the
                // formatter adds 256, so 10 gives "0a" and -1 gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{b}, 1));
            case 2:
                Byte b2 = (Byte) value;
                return String.format("%02x", Arrays.copyOf(new Object[]{b2}, 1));
            default:
                String ip = (String) value;
                Intrinsics.checkNotNullParameter(ip, "ip");
                String trimmed = StringsKt.trim(ip).toString();
                // A default route is split into two halves so it takes precedence over the system route.
                if (!Intrinsics.areEqual(trimmed, "0.0.0.0/0")) {
                    if (!Intrinsics.areEqual(trimmed, "::/0")) {
                        return StringsKt.trim(ip).toString();
                    }
                    result = "::/1, 8000::/1";
                    break;
                } else {
                    result = "0.0.0.0/1, 128.0.0.0/1";
                    break;
                }
        }
        return result;
    }
}

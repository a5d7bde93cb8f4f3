/*
 * Holds the messenger and channel suffix that PermissionResultListener uses to send the VPN
 * permission result to Dart.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MeshVpnFlutterApi {
    public static final Lazy codec = LazyKt.lazy(new CodecFactory(5));
    public final BinaryMessenger binaryMessenger;
    public final String messageChannelSuffix;

    public MeshVpnFlutterApi(BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        this.binaryMessenger = binaryMessenger;
        // Always empty, so the channel name gets no suffix.
        this.messageChannelSuffix = "";
    }
}

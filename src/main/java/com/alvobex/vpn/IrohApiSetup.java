/*
 * Registers or clears the Flutter message handlers for two Iroh pigeon channels, irohConnect and
 * irohDisconnect, on a given BinaryMessenger. A non-null plugin gets a CoroutineMessageHandler on
 * each channel, with index 0 on connect and 1 on disconnect. Null removes both handlers, which is
 * how detaching undoes attaching. Both channels use one lazily built codec.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class IrohApiSetup {

    /**
     * Built on the first getValue call and reused after that, so every channel and every setUp
     * call share one codec.
     */
    public static final Lazy codec = LazyKt.lazy(new CodecFactory(0));
    public static final IrohApiSetup instance = new IrohApiSetup();

    public static void setUp(IrohApiSetup irohApiSetup, BinaryMessenger binaryMessenger, IrohPlugin irohPlugin) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        String channelSuffix = "";
        // This condition is never true, so channelSuffix always stays empty.
        if ("".length() > 0) {
            channelSuffix = ".".concat("");
        }
        BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.IrohApi.irohConnect" + channelSuffix, (MessageCodec) codec.getValue(), null);
        if (irohPlugin != null) {
            basicMessageChannel.setMessageHandler(new CoroutineMessageHandler(irohPlugin, 0));
        } else {
            basicMessageChannel.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.IrohApi.irohDisconnect" + channelSuffix, (MessageCodec) codec.getValue(), null);
        if (irohPlugin != null) {
            basicMessageChannel2.setMessageHandler(new CoroutineMessageHandler(irohPlugin, 1));
        } else {
            basicMessageChannel2.setMessageHandler(null);
        }
    }
}

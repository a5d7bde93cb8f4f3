/*
 * Registers or removes the five Pigeon message channels of the exit-node API on a binary
 * messenger. With a handler, each channel gets a MeshExitCallHandler whose kind matches its
 * method. With null, every handler is cleared, which is how onDetachedFromEngine unregisters them.
 * All channels share one lazily created codec.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MeshExitHostApi {
    public static final MeshExitHostApi INSTANCE = new MeshExitHostApi();
    /**
     * Built on first use by CodecFactory(4) and reused by every channel set up here.
     */
    public static final Lazy codec = LazyKt.lazy(new CodecFactory(4));

    public static void setUp(MeshExitHostApi api, BinaryMessenger binaryMessenger, MeshVpnMethodHandler meshVpnMethodHandler) {
        String suffix;
        api.getClass();
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // The condition is always false, so the suffix is always empty and channel names carry no
        // trailing segment; a non-empty suffix would be appended after a dot.
        if ("".length() > 0) {
            suffix = ".".concat("");
        } else {
            suffix = "";
        }
        // One background queue is shared by startExit, stopExit and getNatType, so those handlers
        // run off the platform thread. getExitStatus and clearExitNodeCache pass null and run on
        // the platform thread.
        BinaryMessenger.TaskQueue backgroundTaskQueue = binaryMessenger.makeBackgroundTaskQueue();
        BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshExitHostApi.startExit" + suffix, (MessageCodec) codec.getValue(), backgroundTaskQueue);
        if (meshVpnMethodHandler != null) {
            // The kind passed here selects the operation in MeshExitCallHandler, so the numbers 0
            // to 4 must follow this channel order.
            basicMessageChannel.setMessageHandler(new MeshExitCallHandler(meshVpnMethodHandler, 0));
        } else {
            basicMessageChannel.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshExitHostApi.stopExit" + suffix, (MessageCodec) codec.getValue(), backgroundTaskQueue);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel2.setMessageHandler(new MeshExitCallHandler(meshVpnMethodHandler, 1));
        } else {
            basicMessageChannel2.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshExitHostApi.getExitStatus" + suffix, (MessageCodec) codec.getValue(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel3.setMessageHandler(new MeshExitCallHandler(meshVpnMethodHandler, 2));
        } else {
            basicMessageChannel3.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshExitHostApi.clearExitNodeCache" + suffix, (MessageCodec) codec.getValue(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel4.setMessageHandler(new MeshExitCallHandler(meshVpnMethodHandler, 3));
        } else {
            basicMessageChannel4.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel5 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshExitHostApi.getNatType" + suffix, (MessageCodec) codec.getValue(), backgroundTaskQueue);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel5.setMessageHandler(new MeshExitCallHandler(meshVpnMethodHandler, 4));
        } else {
            basicMessageChannel5.setMessageHandler(null);
        }
    }
}

/*
 * Registers or removes the eight Pigeon message channels of the mesh VPN API: prepareVpn, connect,
 * disconnect, getStatus, getCircuitInfo, getMetricsJson, setMeshRole and setAuthToken. A non-null
 * handler gives each channel a MeshDispatcher built with that handler and an index from 0 to 7, in
 * the order above. A null handler clears all eight, which onDetachedFromEngine relies on. Unlike
 * the exit API, every channel passes a null task queue, so all handlers run on the platform
 * thread.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class MeshVpnHostApi {
    public static final MeshVpnHostApi INSTANCE = new MeshVpnHostApi();
    /**
     * Created on first use from CodecFactory(6); getCodec returns this same instance for every
     * channel.
     */
    public static final Lazy codec = LazyKt.lazy(new CodecFactory(6));

    /**
     * Reading the value forces the lazy codec, so the first call creates it and later calls reuse
     * it.
     */
    public static MessageCodec getCodec() {
        return (MessageCodec) codec.getValue();
    }

    public static void setUp(MeshVpnHostApi api, BinaryMessenger binaryMessenger, MeshVpnMethodHandler meshVpnMethodHandler) {
        String suffix;
        // Throws NullPointerException if api is null; nothing else reads the instance.
        api.getClass();
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // Always false, so the suffix stays empty and each channel name ends with the bare method
        // name.
        if ("".length() > 0) {
            suffix = ".".concat("");
        } else {
            suffix = "";
        }
        // Each channel name is the fixed Pigeon prefix plus the method name, and both ends of a
        // message channel must use the same name.
        BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.prepareVpn" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            // Indices 0 to 7 are handed out in channel-creation order, so reordering these blocks
            // changes the index each channel's dispatcher receives.
            basicMessageChannel.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 0));
        } else {
            basicMessageChannel.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.connect" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel2.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 1));
        } else {
            basicMessageChannel2.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.disconnect" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel3.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 2));
        } else {
            basicMessageChannel3.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.getStatus" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel4.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 3));
        } else {
            basicMessageChannel4.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel5 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.getCircuitInfo" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel5.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 4));
        } else {
            basicMessageChannel5.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel6 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.getMetricsJson" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel6.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 5));
        } else {
            basicMessageChannel6.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel7 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.setMeshRole" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel7.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 6));
        } else {
            basicMessageChannel7.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel8 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.MeshVpnHostApi.setAuthToken" + suffix, getCodec(), null);
        if (meshVpnMethodHandler != null) {
            basicMessageChannel8.setMessageHandler(new MeshDispatcher(meshVpnMethodHandler, 7));
        } else {
            basicMessageChannel8.setMessageHandler(null);
        }
    }
}

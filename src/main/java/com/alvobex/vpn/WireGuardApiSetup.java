/*
 * Registers or clears the Flutter message handlers for seven WireGuardApi pigeon channels on a
 * BinaryMessenger: generateKeyPair, startP2PTunnel, stopTunnel, getTunnelState,
 * getTunnelStatistics, hasVpnPermission and requestVpnPermission. With a plugin, each channel gets
 * a TunnelCallHandler bound to that plugin, indexed 0 to 6 in that order. With null, every handler
 * is removed. All seven channels share one lazily built codec.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class WireGuardApiSetup {

    /**
     * Created on the first getValue call and reused, so every channel and every setUp call share
     * one codec.
     */
    public static final Lazy codec = LazyKt.lazy(new CodecFactory(3));
    public static final WireGuardApiSetup instance = new WireGuardApiSetup();

    /**
     * Each call returns the same instance, held by the Lazy above.
     */
    public static MessageCodec getCodec() {
        return (MessageCodec) codec.getValue();
    }

    public static void setUp(WireGuardApiSetup wireGuardApiSetup, BinaryMessenger binaryMessenger, NpqVpnPlugin npqVpnPlugin) {
        // Throws NullPointerException if wireGuardApiSetup is null, before any channel is touched.
        wireGuardApiSetup.getClass();
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        String suffix = "";
        // This condition is never true, so suffix always stays empty.
        if ("".length() > 0) {
            suffix = ".".concat("");
        }
        // Each channel gets its own index, 0 here; keep name and index paired when adding or
        // reordering channels.
        BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.generateKeyPair" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 0));
        } else {
            basicMessageChannel.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.startP2PTunnel" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel2.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 1));
        } else {
            basicMessageChannel2.setMessageHandler(null);
        }
        // stopTunnel gets index 2; the index is the only thing that differs between the seven
        // handlers.
        BasicMessageChannel basicMessageChannel3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.stopTunnel" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel3.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 2));
        } else {
            basicMessageChannel3.setMessageHandler(null);
        }
        // getTunnelState and getTunnelStatistics follow with indices 3 and 4.
        BasicMessageChannel basicMessageChannel4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.getTunnelState" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel4.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 3));
        } else {
            basicMessageChannel4.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel5 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.getTunnelStatistics" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel5.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 4));
        } else {
            basicMessageChannel5.setMessageHandler(null);
        }
        // hasVpnPermission and requestVpnPermission take indices 5 and 6, the last two.
        BasicMessageChannel basicMessageChannel6 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.hasVpnPermission" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel6.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 5));
        } else {
            basicMessageChannel6.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel7 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.WireGuardApi.requestVpnPermission" + suffix, getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel7.setMessageHandler(new TunnelCallHandler(npqVpnPlugin, 6));
        } else {
            // With null, this final call leaves all seven channels without a handler.
            basicMessageChannel7.setMessageHandler(null);
        }
    }
}

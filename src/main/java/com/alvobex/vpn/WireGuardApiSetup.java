package com.alvobex.vpn;

public final class WireGuardApiSetup {

    /**
     * All seven WireGuard channels share this codec through getCodec. It is built from factory id
     * 3, while the Iroh API uses 0.
     */
    public static final z2.f_2 codec = b2.b_2.N(new CodecFactory(3));
    public static final WireGuardApiSetup instance = new WireGuardApiSetup();

    public static m2.l_2 getCodec() {
        return (m2.l_2) codec.getValue();
    }

    /**
     * Registers the seven WireGuard channels, or clears them when the plugin is null. The
     * TunnelCallHandler ids 0 to 6 follow channel order, so adding or moving a channel means
     * keeping those ids consistent.
     */
    public static void setUp(WireGuardApiSetup wireGuardApiSetup, m2.f_2 binaryMessenger, NpqVpnPlugin npqVpnPlugin) {
        wireGuardApiSetup.getClass();
        N2.h_2.e(binaryMessenger, "binaryMessenger");
        String str = "";
        // This condition is never true, so str always stays empty.
        if ("".length() > 0) {
            str = ".".concat("");
        }
        // A channel name must match the Dart side's name exactly. Otherwise the call finds no
        // handler here.
        B1.e_2 basicMessageChannel = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.generateKeyPair", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel.B(new TunnelCallHandler(npqVpnPlugin, 0));
        } else {
            basicMessageChannel.B(null);
        }
        B1.e_2 basicMessageChannel2 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.startP2PTunnel", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel2.B(new TunnelCallHandler(npqVpnPlugin, 1));
        } else {
            basicMessageChannel2.B(null);
        }
        B1.e_2 basicMessageChannel3 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.stopTunnel", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel3.B(new TunnelCallHandler(npqVpnPlugin, 2));
        } else {
            basicMessageChannel3.B(null);
        }
        B1.e_2 basicMessageChannel4 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.getTunnelState", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel4.B(new TunnelCallHandler(npqVpnPlugin, 3));
        } else {
            basicMessageChannel4.B(null);
        }
        B1.e_2 basicMessageChannel5 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.getTunnelStatistics", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel5.B(new TunnelCallHandler(npqVpnPlugin, 4));
        } else {
            basicMessageChannel5.B(null);
        }
        B1.e_2 basicMessageChannel6 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.hasVpnPermission", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel6.B(new TunnelCallHandler(npqVpnPlugin, 5));
        } else {
            basicMessageChannel6.B(null);
        }
        B1.e_2 basicMessageChannel7 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.WireGuardApi.requestVpnPermission", str), getCodec(), null);
        if (npqVpnPlugin != null) {
            basicMessageChannel7.B(new TunnelCallHandler(npqVpnPlugin, 6));
        } else {
            basicMessageChannel7.B(null);
        }
    }
}

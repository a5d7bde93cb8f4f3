package com.alvobex.vpn;

public final class IrohApiSetup {

    /**
     * Both Iroh channels share this single codec.
     */
    public static final z2.f_2 codec = b2.b_2.N(new CodecFactory(0));
    public static final IrohApiSetup instance = new IrohApiSetup();

    public static void setUp(IrohApiSetup irohApiSetup, m2.f_2 binaryMessenger, IrohPlugin irohPlugin) {
        irohApiSetup.getClass();
        N2.h_2.e(binaryMessenger, "binaryMessenger");
        String str = "";
        // This condition is never true, so str always stays empty.
        if ("".length() > 0) {
            str = ".".concat("");
        }
        B1.e_2 basicMessageChannel = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.IrohApi.irohConnect", str), (m2.l_2) codec.getValue(), null);
        // A null plugin clears both handlers, which is how onDetachedFromEngine unregisters them.
        if (irohPlugin != null) {
            basicMessageChannel.B(new CoroutineMessageHandler(irohPlugin, 0));
        } else {
            basicMessageChannel.B(null);
        }
        B1.e_2 basicMessageChannel2 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.IrohApi.irohDisconnect", str), (m2.l_2) codec.getValue(), null);
        if (irohPlugin != null) {
            basicMessageChannel2.B(new CoroutineMessageHandler(irohPlugin, 1));
        } else {
            basicMessageChannel2.B(null);
        }
    }
}

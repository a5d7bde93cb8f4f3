package com.alvobex.vpn;

public final class PqcMessageChannels {
    public static final PqcMessageChannels INSTANCE = new PqcMessageChannels();
    public static final z2.f_2 messageCodec = b2.b_2.N(new CodecFactory(1));

    public static m2.l_2 getMessageCodec() {
        return (m2.l_2) messageCodec.getValue();
    }

    /**
     * Registers six channels on binaryMessenger, one per PqcApi method; a null handler passes null
     * to every channel instead of a PqcChannelHandler.
     */
    public static void setUp(PqcMessageChannels pqcMessageChannels, m2.f_2 binaryMessenger, PqcMethodHandler pqcMethodHandler) {
        pqcMessageChannels.getClass();
        N2.h_2.e(binaryMessenger, "binaryMessenger");
        // Channel name suffix; empty for the default channel set.
        String str = "";
        // This test is always false, so str stays empty and channel names carry no suffix.
        if ("".length() > 0) {
            str = ".".concat("");
        }
        // Names are the prefix plus method plus str, for example
        // dev.flutter.pigeon.npq_vpn.PqcApi.signMessage; every channel takes its codec from
        // getMessageCodec.
        B1.e_2 basicMessageChannel = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.generateKeypairs", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            // Indexes 0 to 5 follow registration order: generateKeypairs, signMessage,
            // verifySignature, decapsulateAndDerivePsk, kyberEncapsulate, aesGcmWrap.
            basicMessageChannel.B(new PqcChannelHandler(pqcMethodHandler, 0));
        } else {
            basicMessageChannel.B(null);
        }
        B1.e_2 basicMessageChannel2 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.signMessage", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            basicMessageChannel2.B(new PqcChannelHandler(pqcMethodHandler, 1));
        } else {
            basicMessageChannel2.B(null);
        }
        B1.e_2 basicMessageChannel3 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.verifySignature", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            basicMessageChannel3.B(new PqcChannelHandler(pqcMethodHandler, 2));
        } else {
            basicMessageChannel3.B(null);
        }
        B1.e_2 basicMessageChannel4 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.decapsulateAndDerivePsk", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            basicMessageChannel4.B(new PqcChannelHandler(pqcMethodHandler, 3));
        } else {
            basicMessageChannel4.B(null);
        }
        B1.e_2 basicMessageChannel5 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.kyberEncapsulate", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            basicMessageChannel5.B(new PqcChannelHandler(pqcMethodHandler, 4));
        } else {
            basicMessageChannel5.B(null);
        }
        B1.e_2 basicMessageChannel6 = new B1.e_2(binaryMessenger, A.c_2.o("dev.flutter.pigeon.npq_vpn.PqcApi.aesGcmWrap", str), getMessageCodec(), null);
        if (pqcMethodHandler != null) {
            basicMessageChannel6.B(new PqcChannelHandler(pqcMethodHandler, 5));
        } else {
            basicMessageChannel6.B(null);
        }
    }
}

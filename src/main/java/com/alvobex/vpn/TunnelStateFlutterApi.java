package com.alvobex.vpn;

public final class TunnelStateFlutterApi {
   public static final z2.f_2 codec$delegate = b2.b_2.N(new CodecFactory(2));
   public final m2.f_2 binaryMessenger;
   public final String messageChannelSuffix;

   public TunnelStateFlutterApi(m2.f_2 binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
      // The suffix is always empty here, so channel names get no suffix.
      this.messageChannelSuffix = "";
   }
}

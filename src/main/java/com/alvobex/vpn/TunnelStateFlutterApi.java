/*
 * Holds the binary messenger and a channel suffix, fixed empty by the constructor, that
 * TunnelStateCallbackRunner uses to address Dart. Also holds one shared codec, built lazily from
 * CodecFactory variant 2, a VpnApiPigeonCodec.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BinaryMessenger;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class TunnelStateFlutterApi {
   public static final Lazy codec = LazyKt.lazy(new CodecFactory(2));
   public final BinaryMessenger binaryMessenger;
   public final String messageChannelSuffix;

   public TunnelStateFlutterApi(BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
      this.messageChannelSuffix = "";
   }
}

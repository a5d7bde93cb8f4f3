/*
 * Supplies a codec object as a Kotlin Function0 for lazy initialization, chosen by an integer
 * variant. Variants 0 through 3 each build a new VpnApiPigeonCodec, and every other value builds a
 * CodecProvider(0).
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function0;

public final class CodecFactory implements Function0 {
   public final int variant;

   public CodecFactory(int variant) {
      this.variant = variant;
   }

   @Override
   public final Object invoke() {
      // Each call builds a fresh instance, so sharing happens only where a Lazy wraps this
      // factory, as TunnelStateFlutterApi does with variant 2.
      switch (variant) {
         case 0:
            return new VpnApiPigeonCodec();
         case 1:
            return new VpnApiPigeonCodec();
         case 2:
            return new VpnApiPigeonCodec();
         case 3:
            return new VpnApiPigeonCodec();
         case 4:
            return new CodecProvider(0);
         case 5:
            return new CodecProvider(0);
         default:
            return new CodecProvider(0);
      }
   }
}

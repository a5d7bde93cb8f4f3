/*
 * Lists the tunnel lifecycle states. Each state carries an integer raw code equal to its
 * declaration position, 0 to 4, read through getRaw. The enum also exposes a cached EnumEntries
 * list and an empty companion instance.
 */
package com.alvobex.vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TunnelState {
   DISCONNECTED(0),
   CONNECTING(1),
   CONNECTED(2),
   DISCONNECTING(3),
   ERROR(4);

   private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
   public static final TunnelStateCompanion Companion = new TunnelStateCompanion();
   private final int raw;

   TunnelState(final int raw) {
      this.raw = raw;
   }

   public static EnumEntries getEntries() {
      return ENTRIES;
   }

   public final int getRaw() {
      return this.raw;
   }
}

/*
 * Holds two byte counters, a handshake time and a public key, which convert to and from a
 * four-element list in field order. Equality and hashing go through that list.
 */
package com.alvobex.vpn

/** Tunnel traffic counters, last handshake time and public key. */
data class TunnelStats (
  val rxBytes: Long,
  val txBytes: Long,
  val lastHandshakeTimestamp: Long,
  val publicKey: String
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TunnelStats {
      // A value small enough for an Int may arrive as an Int, so it is widened. For example, 42 as
      // an Int becomes 42L. Any other non-Long entry fails the cast.
      val rxBytes = pigeonVar_list[0].let { if (it is Int) it.toLong() else it as Long }
      val txBytes = pigeonVar_list[1].let { if (it is Int) it.toLong() else it as Long }
      val lastHandshakeTimestamp = pigeonVar_list[2].let { if (it is Int) it.toLong() else it as Long }
      val publicKey = pigeonVar_list[3] as String
      return TunnelStats(rxBytes, txBytes, lastHandshakeTimestamp, publicKey)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      rxBytes,
      txBytes,
      lastHandshakeTimestamp,
      publicKey,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is TunnelStats) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }
  override fun hashCode(): Int = toList().hashCode()
}

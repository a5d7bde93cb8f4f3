/*
 * Holds one tunnel configuration's eleven fields and converts it to and from the positional list
 * that the codec sends under tag 130. fromList and toList must use the same index order.
 */
package com.alvobex.vpn

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class VpnConfig (
  val privateKey: String,
  val localAddress: String,
  val peerPublicKey: String,
  val peerEndpoint: String,
  val peerAllowedIps: String,
  val listenPort: Long,
  val persistentKeepalive: Long,
  val dns: String? = null,
  val mtu: Long,
  val presharedKey: String? = null,
  val killSwitchEnabled: Boolean

)
{
  companion object {
    /**
     * Reads entries by fixed index from 0 to 10, so a list shorter than eleven entries throws
     * IndexOutOfBoundsException. A null or wrongly typed entry at a non-nullable position fails
     * its cast.
     */
    fun fromList(pigeonVar_list: List<Any?>): VpnConfig {
      val privateKey = pigeonVar_list[0] as String
      val localAddress = pigeonVar_list[1] as String
      val peerPublicKey = pigeonVar_list[2] as String
      val peerEndpoint = pigeonVar_list[3] as String
      val peerAllowedIps = pigeonVar_list[4] as String
      val listenPort = pigeonVar_list[5] as Long
      val persistentKeepalive = pigeonVar_list[6] as Long
      // dns at index 7 and presharedKey at index 9 are the only entries allowed to be null.
      val dns = pigeonVar_list[7] as String?
      val mtu = pigeonVar_list[8] as Long
      val presharedKey = pigeonVar_list[9] as String?
      val killSwitchEnabled = pigeonVar_list[10] as Boolean
      return VpnConfig(privateKey, localAddress, peerPublicKey, peerEndpoint, peerAllowedIps, listenPort, persistentKeepalive, dns, mtu, presharedKey, killSwitchEnabled)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      privateKey,
      localAddress,
      peerPublicKey,
      peerEndpoint,
      peerAllowedIps,
      listenPort,
      persistentKeepalive,
      dns,
      mtu,
      presharedKey,
      killSwitchEnabled,
    )
  }
  /**
   * Equality compares the toList forms with deepEquals, and hashCode hashes the same list, so both
   * cover all eleven fields.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is VpnConfig) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}

/*
 * Carries a private and a public key string and maps them to and from the two-element list that
 * the codec sends under tag 133.
 */
package com.alvobex.vpn

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class WireGuardKeyPair (
  val privateKey: String,
  val publicKey: String

)
{
  companion object {
    /**
     * Index 0 is privateKey and index 1 is publicKey, the order toList writes. A list shorter than
     * two entries throws.
     */
    fun fromList(pigeonVar_list: List<Any?>): WireGuardKeyPair {
      val privateKey = pigeonVar_list[0] as String
      val publicKey = pigeonVar_list[1] as String
      return WireGuardKeyPair(privateKey, publicKey)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      privateKey,
      publicKey,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is WireGuardKeyPair) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}

/*
 * Carries four key strings that convert to and from a positional list. fromList reads indices 0 to
 * 3 in the same order that toList writes them, so the two must change together. equals compares
 * those lists through VpnApiPigeonUtils.deepEquals, and hashCode hashes the same list.
 */
package com.alvobex.vpn

/** Kyber and Dilithium keypairs. */
data class PqcKeypairs (
  val kyberPublicKey: String,
  val kyberSecretKey: String,
  val dilithiumPublicKey: String,
  val dilithiumSecretKey: String
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PqcKeypairs {
      // A list with fewer than four entries throws IndexOutOfBoundsException, and any entry that
      // is null or not a String fails its cast.
      val kyberPublicKey = pigeonVar_list[0] as String
      val kyberSecretKey = pigeonVar_list[1] as String
      val dilithiumPublicKey = pigeonVar_list[2] as String
      val dilithiumSecretKey = pigeonVar_list[3] as String
      return PqcKeypairs(kyberPublicKey, kyberSecretKey, dilithiumPublicKey, dilithiumSecretKey)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      kyberPublicKey,
      kyberSecretKey,
      dilithiumPublicKey,
      dilithiumSecretKey,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is PqcKeypairs) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }
  override fun hashCode(): Int = toList().hashCode()
}

/*
 * Wraps one base64 key string that converts to and from a one-element list, with the string at
 * index 0. equals and hashCode both work on that list.
 */
package com.alvobex.vpn

/** Holds a pre-shared key encoded as base64. */
data class PqcPskResult (
  val pskBase64: String
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PqcPskResult {
      val pskBase64 = pigeonVar_list[0] as String
      return PqcPskResult(pskBase64)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      pskBase64,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is PqcPskResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }
  override fun hashCode(): Int = toList().hashCode()
}

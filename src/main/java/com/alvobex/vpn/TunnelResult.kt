/*
 * Holds a success flag and an optional error message, which convert to and from a two-element list
 * in that order. Equality and hashing go through that list.
 */
package com.alvobex.vpn

/** Result of a tunnel operation, with an optional error message. */
data class TunnelResult (
  val success: Boolean,
  val errorMessage: String? = null
)
{
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TunnelResult {
      val success = pigeonVar_list[0] as Boolean
      // A null at index 1 becomes a null errorMessage, but index 0 must be a non-null Boolean.
      val errorMessage = pigeonVar_list[1] as String?
      return TunnelResult(success, errorMessage)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      success,
      errorMessage,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is TunnelResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return VpnApiPigeonUtils.deepEquals(toList(), other.toList())  }
  override fun hashCode(): Int = toList().hashCode()
}

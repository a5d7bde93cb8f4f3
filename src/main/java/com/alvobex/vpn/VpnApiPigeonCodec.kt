/*
 * Extends Flutter's StandardMessageCodec so that the VPN message types can cross the channel. Each
 * type is written as a one-byte tag from 129 to 136, followed by its fields as a positional list.
 * TunnelState is the exception and is written as its raw Int widened to a Long. Values are read
 * back by matching the same tag, so writeValue and readValueOfType must keep tags and field order
 * in step. Any other value or tag falls through to the standard codec.
 */
package com.alvobex.vpn

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal open class VpnApiPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // A raw number that matches no TunnelState constant decodes to null rather than throwing,
        // as does a null payload.
        return (readValue(buffer) as Long?)?.let { raw ->
          TunnelState.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      130.toByte() -> {
        // The as? cast makes a payload that is not a list decode to null. A list holding a wrong
        // element type still throws inside fromList.
        return (readValue(buffer) as? List<Any?>)?.let {
          VpnConfig.fromList(it)
        }
      }
      131.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          TunnelStats(it[0] as Long, it[1] as Long, it[2] as Long, it[3] as String)
        }
      }
      132.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          TunnelResult(it[0] as Boolean, it[1] as String?)
        }
      }
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          WireGuardKeyPair.fromList(it)
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          PqcKeypairs(it[0] as String, it[1] as String, it[2] as String, it[3] as String)
        }
      }
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          PqcPskResult(it[0] as String)
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          PqcEncapResult(it[0] as String, it[1] as String)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is TunnelState -> {
        stream.write(129)
        writeValue(stream, value.raw.toLong())
      }
      is VpnConfig -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      is TunnelStats -> {
        stream.write(131)
        writeValue(stream, value.toList())
      }
      is TunnelResult -> {
        stream.write(132)
        writeValue(stream, value.toList())
      }
      is WireGuardKeyPair -> {
        stream.write(133)
        writeValue(stream, value.toList())
      }
      is PqcKeypairs -> {
        stream.write(134)
        writeValue(stream, value.toList())
      }
      is PqcPskResult -> {
        stream.write(135)
        writeValue(stream, value.toList())
      }
      is PqcEncapResult -> {
        stream.write(136)
        // Written inline rather than through toList, with ciphertext first and wrapping key
        // second, which is the order the tag-136 branch reads back.
        writeValue(stream, listOf(value.ciphertextBase64, value.wrappingKeyBase64))
      }
      else -> super.writeValue(stream, value)
    }
  }
}

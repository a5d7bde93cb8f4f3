/*
 * Interprets a reply arriving from Flutter over a BasicMessageChannel. A list with at least two
 * elements is read as an error of code, message and details. Any other value, including null, is
 * treated as a failure of the channel named by channel.
 */
package com.alvobex.vpn

  /** Checks replies to messages sent to Flutter; the resulting outcome is not forwarded anywhere. */
  class ConnectionReplyHandler(api: MappingFunction, public val channel: String, public val kind: Int) : io.flutter.plugin.common.BasicMessageChannel.Reply<Any?> {
      override fun reply(reply: Any?) {
        // Branches 0, 1 and 2 behave identically. Only the fallback branch differs: it builds the
        // channel error inline, with the code channel-error and an empty details string.
        when (kind) {
          0 -> {
            if (reply is List<*>) {
              // An empty or one-element list takes neither path and builds nothing.
              if (reply.size > 1) {
                Result.failure<Unit>(VpnApiError(reply[0] as String, reply[1] as String, reply[2] as String?))
              }
            } else {
              // A null reply is not a List, so it also lands here.
              Result.failure<Unit>(VpnApiPigeonUtils.createConnectionError(channel))
            } 
          }
          1 -> {
            if (reply is List<*>) {
              if (reply.size > 1) {
                Result.failure<Unit>(VpnApiError(reply[0] as String, reply[1] as String, reply[2] as String?))
              }
            } else {
              Result.failure<Unit>(VpnApiPigeonUtils.createConnectionError(channel))
            } 
          }
          2 -> {
            if (reply is List<*>) {
              if (reply.size > 1) {
                Result.failure<Unit>(VpnApiError(reply[0] as String, reply[1] as String, reply[2] as String?))
              }
            } else {
              Result.failure<Unit>(VpnApiPigeonUtils.createConnectionError(channel))
            } 
          }
          else -> {
            if (reply is List<*>) {
              if (reply.size > 1) {
                Result.failure<Unit>(VpnApiError(reply[0] as String, reply[1] as String, reply[2] as String?))
              }
            } else {
              Result.failure<Unit>(VpnApiError("channel-error", "Unable to establish connection on channel: '$channel'.", ""))
            } 
          }
        }
      }
  }

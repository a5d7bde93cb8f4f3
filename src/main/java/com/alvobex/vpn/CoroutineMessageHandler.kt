package com.alvobex.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

  /** Handles incoming messages by launching the requested work on the IO dispatcher. */
  class CoroutineMessageHandler( public val api:VpnApiHandler, public val kind: Int) : io.flutter.plugin.common.BasicMessageChannel.MessageHandler<Any?> {
        override fun onMessage(message: Any?, reply: io.flutter.plugin.common.BasicMessageChannel.Reply<Any?>) {
            when (kind) {
                0 -> {
                    // Kind 0 expects the arguments [String, Long]. Every other kind expects
                    // [Long].
                    val args = message as List<Any?>
                    val textArg = args[0] as String
                    val valueArg = args[1] as Long
                    val callback = WrapResultHandler(reply, 0)
                    // This cast throws ClassCastException unless api is an NpqVpnPlugin.
                    api as NpqVpnPlugin
                    // The work runs on the IO dispatcher so onMessage returns at once. The reply
                    // is sent later through callback.
                    GlobalScope.launch(Dispatchers.IO) {
                        runTextRequest(textArg, valueArg, callback)
                    }
                }
                else -> {
                    val args = message as List<Any?>
                    val valueArg = args[0] as Long
                    val callback = WrapResultHandler(reply, 1)
                    api as NpqVpnPlugin
                    GlobalScope.launch(Dispatchers.IO) {
                        runValueRequest(valueArg, callback)
                    }
                }
            }
        }

  
}

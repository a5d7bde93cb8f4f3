package com.alvobex.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

  /** Handles incoming messages by launching the requested work on the IO dispatcher. */
  class CoroutineMessageHandler( public val api:IrohApiHolder, public val kind: Int) : io.flutter.plugin.common.BasicMessageChannel.MessageHandler<Any?> {
        override fun onMessage(message: Any?, reply: io.flutter.plugin.common.BasicMessageChannel.Reply<Any?>) {
            when (kind) {
                0 -> {
                    // Kind 0 expects the arguments [String, Long]. Every other kind expects
                    // [Long].
                    val args = message as List<Any?>
                    val textArg = args[0] as String
                    val valueArg = args[1] as Long
                    val callback = WrapResultHandler<Long>(reply, 0)
                    // This cast throws ClassCastException unless api is an IrohPlugin.
                    api as IrohPlugin
                    // The work runs on the IO dispatcher so onMessage returns at once. The reply
                    // is sent later through callback.
                    GlobalScope.launch(Dispatchers.IO) {
                        runTextRequest(textArg, valueArg, callback)
                    }
                }
                else -> {
                    val args = message as List<Any?>
                    val valueArg = args[0] as Long
                    val callback = WrapResultHandler<Unit>(reply, 1)
                    api as IrohPlugin
                    GlobalScope.launch(Dispatchers.IO) {
                        runValueRequest(valueArg, callback)
                    }
                }
            }
        }

  
}

/** Runs irohConnect(text, value) in this scope; the reply goes through callback. */
fun CoroutineScope.runTextRequest(text: String, value: Long, callback: WrapResultHandler<Long>) {
  IrohConnectContinuation(text, value, callback, null).invoke(this, null)
}

/** Runs irohDisconnect(value) in this scope; the reply goes through callback. */
fun CoroutineScope.runValueRequest(value: Long, callback: WrapResultHandler<Unit>) {
  IrohDisconnectContinuation(value, callback, null).invoke(this, null)
}

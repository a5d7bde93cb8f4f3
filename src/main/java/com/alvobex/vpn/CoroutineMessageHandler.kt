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
                    val peerAddressArg = args[0] as String
                    val timeoutMsArg = args[1] as Long
                    val callback = WrapResultHandler<Long>(reply, 0)
                    // This cast throws ClassCastException unless api is an IrohPlugin.
                    api as IrohPlugin
                    // The work runs on the IO dispatcher so onMessage returns at once. The reply
                    // is sent later through callback.
                    GlobalScope.launch(Dispatchers.IO) {
                        runIrohConnect(peerAddressArg, timeoutMsArg, callback)
                    }
                }
                else -> {
                    val args = message as List<Any?>
                    val tunnelHandleArg = args[0] as Long
                    val callback = WrapResultHandler<Unit>(reply, 1)
                    api as IrohPlugin
                    GlobalScope.launch(Dispatchers.IO) {
                        runIrohDisconnect(tunnelHandleArg, callback)
                    }
                }
            }
        }

  
}

/** Runs irohConnect(peerAddress, timeoutMs) in this scope; the reply goes through callback. */
fun CoroutineScope.runIrohConnect(peerAddress: String, timeoutMs: Long, callback: WrapResultHandler<Long>) {
  IrohConnectContinuation(peerAddress, timeoutMs, callback, null).invoke(this, null)
}

/** Runs irohDisconnect(tunnelHandle) in this scope; the reply goes through callback. */
fun CoroutineScope.runIrohDisconnect(tunnelHandle: Long, callback: WrapResultHandler<Unit>) {
  IrohDisconnectContinuation(tunnelHandle, callback, null).invoke(this, null)
}

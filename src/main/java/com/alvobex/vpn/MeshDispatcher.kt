package com.alvobex.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel

/**
 * Routes a BasicMessageChannel message to the MeshVpnApi operation selected by [kind].
 * Wraps every invocation in try/catch — a VpnApiError becomes a structured
 * list[code, message, details] on the Dart side.
 */
class MeshDispatcher(
    val owner: MeshVpnApi,
    val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Operations 1, 6 and the default take a single String argument, read before the call.
        val argument: String? =
            when (kind) {
                // Only kinds 1, 6 and the default read an argument; the cast runs before the try,
                // so a message that is not a list reaches no wrapError.
                0, 2, 3, 4, 5 -> null
                else -> (message as List<Any?>)[0] as String
            }
        // A success reply is always a one-element list and a failure a three-element list, so the
        // Dart side can tell them apart by length.
        val wrapped: List<Any?> =
            try {
                when (kind) {
                    0 -> {
                        val host = (owner as MeshVpnMethodHandler).activity
                        var granted = false
                        if (host == null) {
                            Log.e("AlvobexVPN/MeshHandler", "prepareVpn: no activity — returning false")
                        } else {
                            val prepareIntent = VpnService.prepare(host)
                            if (prepareIntent == null) {
                                // FAST PATH: permission already approved
                                Log.i("AlvobexVPN/MeshHandler", "prepareVpn → permission already granted")
                                granted = true
                            } else {
                                // SLOW PATH: permission not yet granted — fire the system dialog
                                Log.i("AlvobexVPN/MeshHandler", "prepareVpn → showing system VPN permission dialog")
                                // Request code 200 identifies the VPN permission result.
                                host.startActivityForResult(prepareIntent, 200)
                            }
                        }
                        // False here does not mean denied: when the dialog was shown, the user's
                        // answer arrives later as the activity result with request code 200, not
                        // in this reply.
                        listOf(granted)
                    }
                    1 -> {
                        (owner as MeshVpnMethodHandler).connect(argument!!)
                        listOf(null)
                    }
                    2 -> {
                        val handler = owner as MeshVpnMethodHandler
                        // The activity is preferred and the context is the fallback; with neither,
                        // nothing is stopped, yet the reply still reports success.
                        val context: Context? = handler.activity ?: handler.appContext
                        if (context != null) {
                            Log.i(
                                "AlvobexVPN/MeshHandler",
                                "disconnect() → stopping AlvobexVpnService + JNI teardown",
                            )
                            context.stopService(Intent(context, AlvobexVpnService::class.java))
                            JniNodeCore.disconnect()
                        }
                        listOf(null)
                    }
                    3 -> {
                        val status = JniNodeCore.status()
                        Log.d("AlvobexVPN/MeshHandler", "getStatus() → $status")
                        listOf(status)
                    }
                    4 -> {
                        val circuitInfo = JniNodeCore.circuitInfo()
                        Log.d("AlvobexVPN/MeshHandler", "getCircuitInfo() → $circuitInfo")
                        listOf(circuitInfo)
                    }
                    5 -> {
                        val metrics = JniNodeCore.metricsJson()
                        Log.d("AlvobexVPN/MeshHandler", "getMetricsJson() → $metrics")
                        listOf(metrics)
                    }
                    6 -> {
                        // The argument is checked but not used.
                        listOf(null)
                    }
                    else -> {
                        // A non-null result is an error text; it is logged, and Dart receives it
                        // as an error reply.
                        val error = JniNodeCore.setAuthToken(argument!!)
                        if (error != null) {
                            Log.e("AlvobexVPN/MeshHandler", "setAuthToken failed: $error")
                            throw VpnApiError("setAuthToken", error, null)
                        } else {
                            Log.d("AlvobexVPN/MeshHandler", "setAuthToken: heartbeat supervisor configured")
                        }
                        listOf(null)
                    }
                }
            } catch (e: Throwable) {
                // Throwable is caught so that a reply is always sent, even for errors.
                wrapError(e)
            }
        reply.reply(wrapped)
    }

    // Encodes a failure as [code, message, details] for the Dart side.
    private fun wrapError(exception: Throwable): List<Any?> =
        if (exception is VpnApiError) {
            // A VpnApiError keeps its own code and details.
            listOf(exception.code, exception.message, exception.details)
        } else {
            // Other failures use the class simple name as the code, for example
            // "IllegalStateException".
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception),
            )
        }
}

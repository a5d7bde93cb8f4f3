/*
 * Routes messages from a Flutter BasicMessageChannel to VPN operations, choosing the operation by
 * the kind fixed at construction: 0 generates a WireGuard key pair, 1 starts the tunnel, 2 stops
 * it, 3 reports tunnel state, 4 reports statistics, 5 checks VPN consent, and any other value asks
 * the user for it. Answers go back through the channel reply, wrapped by
 * VpnApiPigeonUtils.wrapResult or wrapError, and kinds 1 and the consent request may answer later
 * from a coroutine on the main thread. Service-facing kinds share the static
 * MyVpnService.instance, and kinds 1, 5 and the consent request read context and activity by
 * casting api to NpqVpnPlugin.
 */
package com.alvobex.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import com.wireguard.crypto.KeyPair
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each instance serves exactly one operation, chosen by kind, so one handler is built per kind.
 * api is reached only by casting it to NpqVpnPlugin, so kinds 1, 5 and the consent request need
 * api to be that class.
 */
class TunnelCallHandler(
    private val api: WireGuardApi,
    private val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    /**
     * Most branches reply synchronously and return. Kind 1 and the consent request may hand the
     * reply to a coroutine and return before anything is sent.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                val wrapResultHandler = WrapResultHandler<WireGuardKeyPair>(reply, 9)
                val handlerReply = wrapResultHandler.reply
                try {
                    // KeyPair() makes a fresh random Curve25519 private key and derives its public
                    // key. Each 32-byte key becomes a 44-character Base64 string.
                    val keyPair = KeyPair()
                    val wrapResult = WireGuardKeyPair(
                        keyPair.privateKey.toBase64(),
                        keyPair.publicKey.toBase64()
                    )
                    val error = Result.success(wrapResult).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(wrapResult))
                        return
                    }
                } catch (e: Exception) {
                    val error = Result.failure<Any?>(e).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(null))
                        return
                    }
                }
            }
            1 -> {
                // The message must be a list whose first element is a VpnConfig. That config is
                // captured by the coroutine below and passed unchanged to startTunnel.
                val args = message as List<*>
                val config = args[0] as VpnConfig
                val wrapResultHandler = WrapResultHandler<TunnelResult>(reply, 12)
                val handlerReply = wrapResultHandler.reply
                val plugin = api as NpqVpnPlugin
                val context: Context? = plugin.context
                // Without a context the service is never started. The caller gets a failed
                // TunnelResult with a fixed message instead of a channel error.
                if (context == null) {
                    val wrapResult = TunnelResult(false, "Context not available")
                    val error = Result.success(wrapResult).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(wrapResult))
                        return
                    }
                }
                try {
                    val intent = Intent(context, MyVpnService::class.java)
                    // From API 26 (O) a service started this way must go through
                    // startForegroundService. The service then has a few seconds to call
                    // startForeground before the system stops it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent)
                    } else {
                        context.startService(intent)
                    }
                    // The tunnel reply is sent from this coroutine, not from onMessage. An up-to-10 s
                    // wait gives MyVpnService time to set its instance. If the instance is still
                    // null afterwards, the caller gets a failed TunnelResult rather than a channel
                    // error.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Give the service time to come up before using its instance.
                        kotlinx.coroutines.withTimeoutOrNull(10_000) { while (MyVpnService.instance == null) kotlinx.coroutines.delay(50) }
                        // withTimeoutOrNull yields null on timeout, so the outcome is decided by
                        // this fresh read and not by the wait's return value. Polling every 50 ms
                        // within 10,000 ms allows about 200 checks.
                        val service = MyVpnService.instance
                        val wrapRes: TunnelResult
                        if (service == null) {
                            wrapRes = TunnelResult(false, "VPN service not ready")
                            val reply = wrapResultHandler.reply
                            val error = Result.success(wrapRes).exceptionOrNull()
                            if (error != null) {
                                reply.reply(VpnApiPigeonUtils.wrapError(error))
                            } else {
                                reply.reply(VpnApiPigeonUtils.wrapResult(wrapRes))
                            }
                            return@launch
                        }
                        // startTunnel runs on the IO dispatcher so its work does not block the
                        // main thread. After withContext returns, execution is back on Main, where
                        // the reply is sent.
                        val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                            service.startTunnel(config)
                        }
                        val reply = wrapResultHandler.reply
                        val error = Result.success(result).exceptionOrNull()
                        if (error != null) {
                            reply.reply(VpnApiPigeonUtils.wrapError(error))
                        } else {
                            reply.reply(VpnApiPigeonUtils.wrapResult(result))
                        }
                    }
                } catch (e: Exception) {
                    // The service could not be started, so no coroutine was launched and this is
                    // the only reply. A null exception message becomes "Unknown error".
                    val msg = e.message ?: "Unknown error"
                    val wrapResult = TunnelResult(false, msg)
                    val error = Result.success(wrapResult).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(wrapResult))
                        return
                    }
                }
            }
            // Stopping answers with a TunnelResult in every case except a failure outside the try
            // block. A missing service counts as success.
            2 -> {
                val wrapResultHandler = WrapResultHandler<TunnelResult>(reply, 10)
                try {
                    // With no service instance there is nothing to tear down. The caller receives
                    // TunnelResult(true, null), so repeating a stop call still reports success.
                    val service = MyVpnService.instance
                    if (service != null) {
                        val result = service.stopTunnelAndReport()
                        val handlerReply = wrapResultHandler.reply
                        val error = Result.success(result).exceptionOrNull()
                        if (error != null) {
                            handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                            return
                        } else {
                            handlerReply.reply(VpnApiPigeonUtils.wrapResult(result))
                            return
                        }
                    } else {
                        val wrapRes = TunnelResult(true, null)
                        val handlerReply = wrapResultHandler.reply
                        val error = Result.success(wrapRes).exceptionOrNull()
                        if (error != null) {
                            handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                            return
                        } else {
                            handlerReply.reply(VpnApiPigeonUtils.wrapResult(wrapRes))
                            return
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from stopTunnelAndReport turns into a failed TunnelResult
                    // carrying its message, or "Unknown error" if there is none.
                    val wrapRes = TunnelResult(false, e.message ?: "Unknown error")
                    val handlerReply = wrapResultHandler.reply
                    val error = Result.success(wrapRes).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(wrapRes))
                        return
                    }
                }
            }
            // A missing service or a service without a tunnel both read as DISCONNECTED, so the
            // caller always gets a state value. This branch replies on reply directly, with no
            // WrapResultHandler.
            3 -> {
                val service = MyVpnService.instance
                val tunnel = service?.tunnel
                val state = tunnel?.state ?: TunnelState.DISCONNECTED
                val error = Result.success(state).exceptionOrNull()
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.wrapError(error))
                    return
                } else {
                    reply.reply(VpnApiPigeonUtils.wrapResult(state))
                    return
                }
            }
            4 -> {
                val service = MyVpnService.instance
                // With no running service, data is null and null is sent as the result. Dart has
                // to treat a null reply as "no statistics".
                val data = service?.getTunnelStatistics()
                val error = Result.success(data).exceptionOrNull()
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.wrapError(error))
                    return
                } else {
                    reply.reply(VpnApiPigeonUtils.wrapResult(data))
                    return
                }
            }
            5 -> {
                // Only checks consent: VpnService.prepare returns an Intent when consent is still
                // needed, but no screen is shown here.
                val wrapResultHandler = WrapResultHandler<Boolean>(reply, 8)
                val handlerReply = wrapResultHandler.reply
                val plugin = api as NpqVpnPlugin
                val context: Context? = plugin.context
                if (context == null) {
                    val error = Result.success(false).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(false))
                        return
                    }
                }
                // prepare returns null only when this app already holds VPN consent. Example:
                // granted earlier gives null, so the reply is true; a pending Intent gives false.
                val prepared = VpnService.prepare(context) == null
                val error = Result.success(prepared).exceptionOrNull()
                if (error != null) {
                    handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                    return
                } else {
                    handlerReply.reply(VpnApiPigeonUtils.wrapResult(prepared))
                    return
                }
            }
            else -> {
                // Requests VPN consent, answering true when it is already granted and false when
                // there is no context or activity.
                val wrapResultHandler = WrapResultHandler<Boolean>(reply, 11)
                val handlerReply = wrapResultHandler.reply
                val plugin = api as NpqVpnPlugin
                val context: Context? = plugin.context
                val activity: Activity? = plugin.activity
                if (context != null && activity != null) {
                    // A non-null Intent means the system consent screen must be shown. Showing it
                    // needs the activity, which is why both values must be present.
                    val intent: Intent? = VpnService.prepare(context)
                    if (intent != null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            // prepareVpn stores its continuation in plugin.permissionContinuation before the consent
                            // screen opens (request code 1001), so the activity-result callback can
                            // resume it and answer the waiting reply.
                            prepareVpn(wrapResultHandler, plugin, activity, intent)
                        }
                        // Returning here sends no reply yet. The answer comes later from
                        // prepareVpn once the consent result arrives.
                        return
                    } else {
                        // Consent was already granted, so no screen is shown and true is returned
                        // at once.
                        val error = Result.success(true).exceptionOrNull()
                        if (error != null) {
                            handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                            return
                        } else {
                            handlerReply.reply(VpnApiPigeonUtils.wrapResult(true))
                            return
                        }
                    }
                } else {
                    // With no context or no activity the consent screen cannot be launched. The
                    // request is answered false at once.
                    val error = Result.success(false).exceptionOrNull()
                    if (error != null) {
                        handlerReply.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        handlerReply.reply(VpnApiPigeonUtils.wrapResult(false))
                        return
                    }
                }
            }
        }
    }
}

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
 * Serves one channel message kind, chosen by kind when the handler is built. Every path answers
 * through reply, but kind 1 and the permission request answer later, after onMessage has returned.
 */
class TunnelCallHandler(
    private val api: WireGuardApi,
    private val kind: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            0 -> {
                val wrapResultHandler = WrapResultHandler<WireGuardKeyPair>(reply, 9)
                val reply2 = wrapResultHandler.reply
                try {
                    // Each call generates a fresh key pair. Both keys are returned as base64, so
                    // the private key crosses the channel.
                    val keyPair = KeyPair()
                    val wrapResult = WireGuardKeyPair(
                        keyPair.privateKey.toBase64(),
                        keyPair.publicKey.toBase64()
                    )
                    val error = Result.success(wrapResult).exceptionOrNull()
                    if (error != null) {
                        reply2.reply(VpnApiPigeonUtils.wrapError(error))
                        return
                    } else {
                        reply2.reply(VpnApiPigeonUtils.wrapResult(wrapResult))
                        return
                    }
                } catch (e: Exception) {
                    // Any failure during key generation or encoding reaches the caller as a
                    // wrapped error.
                    val error2 = Result.failure<Any?>(e).exceptionOrNull()
                    if (error2 != null) {
                        reply2.reply(VpnApiPigeonUtils.wrapError(error2))
                        return
                    } else {
                        reply2.reply(VpnApiPigeonUtils.wrapResult(null))
                        return
                    }
                }
            }
            1 -> {
                // The message must be a list whose first element is a VpnConfig.
                val args = message as List<*>
                val arg2Config = args[0] as VpnConfig
                val wrapResultHandler2 = WrapResultHandler<TunnelResult>(reply, 12)
                val reply3 = wrapResultHandler2.reply
                // These handlers require the api to be an NpqVpnPlugin, because they read its
                // context and activity.
                val plugin = api as NpqVpnPlugin
                val context2: Context? = plugin.context
                if (context2 == null) {
                    // A missing context is reported as a failed TunnelResult, not as a channel
                    // error.
                    val wrapResult2 = TunnelResult(false, "Context not available")
                    val error3 = Result.success(wrapResult2).exceptionOrNull()
                    if (error3 != null) {
                        reply3.reply(VpnApiPigeonUtils.wrapError(error3))
                        return
                    } else {
                        reply3.reply(VpnApiPigeonUtils.wrapResult(wrapResult2))
                        return
                    }
                }
                try {
                    val intent = Intent(context2, MyVpnService::class.java)
                    // From API 26 the service is started with startForegroundService. The service
                    // is then expected to call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context2.startForegroundService(intent)
                    } else {
                        context2.startService(intent)
                    }
                    // The tunnel reply is sent from this coroutine, not from onMessage. An up-to-10 s
                    // wait gives MyVpnService time to set its instance. If the instance is still
                    // null afterwards, the caller gets a failed TunnelResult rather than a channel
                    // error.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Give the service time to come up before using its instance.
                        kotlinx.coroutines.withTimeoutOrNull(10_000) { while (MyVpnService.instance == null) kotlinx.coroutines.delay(50) }
                        val service = MyVpnService.instance
                        val wrapRes: TunnelResult
                        if (service == null) {
                            wrapRes = TunnelResult(false, "VPN service not ready")
                            val reply = wrapResultHandler2.reply
                            val error = Result.success(wrapRes).exceptionOrNull()
                            if (error != null) {
                                reply.reply(VpnApiPigeonUtils.wrapError(error))
                            } else {
                                reply.reply(VpnApiPigeonUtils.wrapResult(wrapRes))
                            }
                            return@launch
                        }
                        // startTunnel runs on the IO dispatcher so the main thread stays free. The
                        // reply is then sent back on Main.
                        val result = kotlinx.coroutines.withContext(Dispatchers.IO) {
                            service.startTunnel(arg2Config)
                        }
                        val reply = wrapResultHandler2.reply
                        val error = Result.success(result).exceptionOrNull()
                        if (error != null) {
                            reply.reply(VpnApiPigeonUtils.wrapError(error))
                        } else {
                            reply.reply(VpnApiPigeonUtils.wrapResult(result))
                        }
                    }
                } catch (e2: Exception) {
                    // Exceptions without a message still produce a readable reason.
                    val msg2 = e2.message ?: "Unknown error"
                    val start = TunnelResult(false, msg2)
                    val error4 = Result.success(start).exceptionOrNull()
                    if (error4 != null) {
                        reply3.reply(VpnApiPigeonUtils.wrapError(error4))
                        return
                    } else {
                        reply3.reply(VpnApiPigeonUtils.wrapResult(start))
                        return
                    }
                }
            }
            2 -> {
                val wrapResultHandler3 = WrapResultHandler<TunnelResult>(reply, 10)
                try {
                    val service = MyVpnService.instance
                    if (service != null) {
                        val result = service.stopTunnelAndReport()
                        val reply5 = wrapResultHandler3.reply
                        val error6 = Result.success(result).exceptionOrNull()
                        if (error6 != null) {
                            reply5.reply(VpnApiPigeonUtils.wrapError(error6))
                            return
                        } else {
                            reply5.reply(VpnApiPigeonUtils.wrapResult(result))
                            return
                        }
                    } else {
                        // With no running service there is nothing to stop, so this counts as
                        // success.
                        val wrapRes = TunnelResult(true, null)
                        val reply5 = wrapResultHandler3.reply
                        val error6 = Result.success(wrapRes).exceptionOrNull()
                        if (error6 != null) {
                            reply5.reply(VpnApiPigeonUtils.wrapError(error6))
                            return
                        } else {
                            reply5.reply(VpnApiPigeonUtils.wrapResult(wrapRes))
                            return
                        }
                    }
                } catch (e4: Exception) {
                    // Failures while stopping are returned as a failed TunnelResult with the
                    // exception message.
                    val wrapRes2 = TunnelResult(false, e4.message ?: "Unknown error")
                    val reply6 = wrapResultHandler3.reply
                    val error7 = Result.success(wrapRes2).exceptionOrNull()
                    if (error7 != null) {
                        reply6.reply(VpnApiPigeonUtils.wrapError(error7))
                        return
                    } else {
                        reply6.reply(VpnApiPigeonUtils.wrapResult(wrapRes2))
                        return
                    }
                }
            }
            3 -> {
                val wrapResult = MyVpnService.instance
                val tunnel = wrapResult?.tunnel
                // No service or no tunnel is reported as DISCONNECTED.
                val state = tunnel?.state ?: TunnelState.DISCONNECTED
                val data = state
                val error = Result.success(data).exceptionOrNull()
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.wrapError(error))
                    return
                } else {
                    reply.reply(VpnApiPigeonUtils.wrapResult(data))
                    return
                }
            }
            4 -> {
                val service = MyVpnService.instance
                // This is null when no service is running, and null is sent as the result.
                val data2 = service?.getTunnelStatistics()
                val error8 = Result.success(data2).exceptionOrNull()
                if (error8 != null) {
                    reply.reply(VpnApiPigeonUtils.wrapError(error8))
                    return
                } else {
                    reply.reply(VpnApiPigeonUtils.wrapResult(data2))
                    return
                }
            }
            5 -> {
                val wrapResultHandler4 = WrapResultHandler<Boolean>(reply, 8)
                val reply8 = wrapResultHandler4.reply
                val plugin = api as NpqVpnPlugin
                val context3: Context? = plugin.context
                if (context3 == null) {
                    val result = Result.success(false).exceptionOrNull()
                    if (result != null) {
                        reply8.reply(VpnApiPigeonUtils.wrapError(result))
                        return
                    } else {
                        reply8.reply(VpnApiPigeonUtils.wrapResult(false))
                        return
                    }
                }
                // prepare returning null means consent is already granted. This branch only checks
                // and never asks the user.
                val prepared = VpnService.prepare(context3) == null
                val data3 = prepared
                val error9 = Result.success(data3).exceptionOrNull()
                if (error9 != null) {
                    reply8.reply(VpnApiPigeonUtils.wrapError(error9))
                    return
                } else {
                    reply8.reply(VpnApiPigeonUtils.wrapResult(data3))
                    return
                }
            }
            else -> {
                val wrapResultHandler5 = WrapResultHandler<Boolean>(reply, 11)
                val reply9 = wrapResultHandler5.reply
                val plugin = api as NpqVpnPlugin
                val context4: Context? = plugin.context
                val activity2: Activity? = plugin.activity
                if (context4 != null && activity2 != null) {
                    // prepare returns an Intent only when the user has not yet granted VPN
                    // consent.
                    val intent2: Intent? = VpnService.prepare(context4)
                    if (intent2 != null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            // prepareVpn stores its continuation in plugin.scope before the consent
                            // screen opens (request code 1001), so the activity-result callback can
                            // resume it and answer the waiting reply.
                            prepareVpn(wrapResultHandler5, plugin, activity2, intent2)
                        }
                        return
                    } else {
                        val result2 = Result.success(true).exceptionOrNull()
                        if (result2 != null) {
                            reply9.reply(VpnApiPigeonUtils.wrapError(result2))
                            return
                        } else {
                            reply9.reply(VpnApiPigeonUtils.wrapResult(true))
                            return
                        }
                    }
                } else {
                    // Without both a context and an activity, consent cannot be requested, so
                    // false is returned.
                    val result3 = Result.success(false).exceptionOrNull()
                    if (result3 != null) {
                        reply9.reply(VpnApiPigeonUtils.wrapError(result3))
                        return
                    } else {
                        reply9.reply(VpnApiPigeonUtils.wrapResult(false))
                        return
                    }
                }
            }
        }
    }
}

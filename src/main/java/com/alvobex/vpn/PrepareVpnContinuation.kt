package com.alvobex.vpn

import android.app.Activity
import android.content.Intent
import kotlin.coroutines.suspendCoroutine

/** Starts [intent] for a result and replies with the Boolean the pending continuation is resumed with. */
suspend fun prepareVpn(handler: WrapResultHandler<Boolean>, plugin: NpqVpnPlugin, activity: Activity, intent: Intent) {
        // Suspends until something resumes the continuation stored in plugin.permissionContinuation. The result
        // for request code 1001 is expected to do that, and it must happen only once.
        val granted = suspendCoroutine<Boolean> { cont ->
            plugin.permissionContinuation = cont
            // The continuation is stored before the activity starts, so the result can find it.
            activity.startActivityForResult(intent, 1001)
        }
        val result = Result.success(granted)
        val error = result.exceptionOrNull()
        if (error != null) {
            handler.reply.reply(VpnApiPigeonUtils.wrapError(error))
        } else {
            handler.reply.reply(VpnApiPigeonUtils.wrapResult(granted))
        }
    }

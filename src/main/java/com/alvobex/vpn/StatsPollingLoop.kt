/*
 * Polls tunnel statistics every two seconds until the calling coroutine is cancelled, posting each
 * non-null snapshot to the main-thread handler as callback kind 1.
 */
package com.alvobex.vpn

import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

// Periodic statistics collection
internal suspend fun pollStatistics(vpnService: MyVpnService) {
    while (true) {
        // Check if coroutine is cancelled
        if (!coroutineContext.isActive) {
            return
        }

        try {
            val stats = vpnService.getTunnelStatistics()
            if (stats != null) {
                NpqVpnPlugin.mainHandler.post(TunnelStateCallbackRunner(1, stats))
            }
        } catch (e: Exception) {
            // A failed poll is logged and skipped, so one error does not end the loop.
            Log.e("MyVpnService", "Error polling statistics", e)
        }

        // Poll every 2 seconds
        delay(2000L)
    }
}

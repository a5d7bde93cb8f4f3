/*
 * Starts the native exit node from the stored key path and reports the result. A reply prefixed
 * with "ERROR:" shows a toast and stops the service. Otherwise node_id and endpoint_id are parsed
 * into service fields and isExitRunning is set. The exit sockets are then shielded from the VPN
 * TUN, and a broadcast carries both ids.
 */
package com.alvobex.vpn

import android.content.Intent
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Starts the exit node, reports the outcome on the main thread and broadcasts the node identity.
internal suspend fun AlvobexExitService.runExitNodeStartup() {
    val storagePath = exitKeyPath()
    Log.i("AlvobexVPN/ExitService", "onStartCommand: calling JniNodeCore.startExitNode(storagePath=$storagePath)")
    val result = JniNodeCore.startExitNode(storagePath)
    // Failure comes back in-band as text, so this prefix is what tells an error apart from the
    // JSON payload.
    if (result.startsWith("ERROR:")) {
        val reason = result.removePrefix("ERROR:")
        Log.e("AlvobexVPN/ExitService", "startExitNode() failed: $reason")
        withContext(Dispatchers.Main) {
            Toast.makeText(this@runExitNodeStartup, "Exit node failed: $reason", Toast.LENGTH_SHORT).show()
        }
        stopSelf()
        return
    }

    nodeId = parseJsonField(result, "node_id")
    endpointId = parseJsonField(result, "endpoint_id")
    isExitRunning = true

    Log.i(
        "AlvobexVPN/ExitService",
        "Exit node running — nodeId=${nodeId.take(16)}…  endpointId=${endpointId.take(16)}…",
    )

    // Protect the exit node's current sockets from VPN TUN capture.
    val shielded = protectExitSockets()
    Log.i("AlvobexVPN/ExitService", "Startup protect: $shielded exit socket FD(s) shielded from VPN TUN")

    withContext(Dispatchers.Main) {
        Toast.makeText(this@runExitNodeStartup, "Exit node running", Toast.LENGTH_SHORT).show()
    }
    val broadcast = Intent("com.alvobex.vpn.EXIT_NODE_STARTED").apply {
        putExtra("node_id", nodeId)
        putExtra("endpoint_id", endpointId)
        // Restricting delivery to packageName keeps the node ids away from receivers in other
        // apps.
        setPackage(packageName)
    }
    sendBroadcast(broadcast)
}

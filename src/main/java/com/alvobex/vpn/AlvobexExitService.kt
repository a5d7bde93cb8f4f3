package com.alvobex.vpn

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

/**
 * Foreground service that runs the exit node.
 *
 * === Protect callback ===
 * The exit node's sockets are read from `JniNodeCore.getExitSocketFds()` and
 * passed to `VpnService.protect(fd)` so they bypass the VPN TUN.
 *
 * === Network monitoring ===
 * A `ConnectivityManager.NetworkCallback` listens for connectivity changes
 * while the service is running.
 */
class AlvobexExitService : Service() {

    /** True while the exit node is running. */
    @JvmField @Volatile var isExitRunning: Boolean = false

    private var job: kotlinx.coroutines.Job? = null
    private var clientCountJob: kotlinx.coroutines.Job? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var connectivityCallback: ConnectivityManager.NetworkCallback? = null
    var nodeId: String = ""
    var endpointId: String = ""

    override fun onBind(intent: Intent?): IBinder? = null

    // ── TUN readiness receiver ───────────────────────────────────────────────

    /** Receives the `com.alvobex.vpn.VPN_TUN_READY` broadcast. */
    private val vpnTunReadyReceiver = ExitTunReadyReceiver(this)

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A later start of this running service changes nothing: it is in the foreground already,
        // and its exit node, wake lock, network callback and receiver stay as they are.
        if (job != null) return START_STICKY
        ensureNotificationChannel()
        // Called before any other work so the service is in the foreground early; on API 26+ the
        // channel must already exist, which is why ensureNotificationChannel runs first.
        startForeground(NOTIFICATION_ID, buildNotification("Starting exit node…"))

        // Keep CPU alive for the exit node
        acquireWakeLock()

        // Monitor network connectivity changes
        registerNetworkCallback()

        // Register for VPN TUN ready; not exported to other apps on API 33+
        val filter = IntentFilter("com.alvobex.vpn.VPN_TUN_READY")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(vpnTunReadyReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(vpnTunReadyReceiver, filter)
        }

        // runExitNodeStartup starts the exit node on this IO thread; a failed start stops the
        // service, and a running node shows as active on the main thread.
        job = CoroutineScope(Dispatchers.IO).launch {
            // Starts the exit node, then shows it active and starts the client-count poller.
            runExitNodeStartup()
            if (isExitRunning) {
                launch(Dispatchers.Main, block = ExitNodeActiveCoroutine(this@AlvobexExitService, null) as suspend CoroutineScope.() -> Unit)
            }
        }
        // The system may recreate the service after killing it and pass a null intent; the intent
        // is never read, so that restart takes the same path.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy: stopping exit node")
        @Suppress("DEPRECATION")
        stopForeground(true)
        isExitRunning = false
        // Cancelling job also cancels a start-up that has not reached the main thread yet.
        job?.cancel()
        job = null
        clientCountJob?.cancel()
        clientCountJob = null
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onStartCommand did not run, so the error is ignored.
        try { unregisterReceiver(vpnTunReadyReceiver) } catch (e: Exception) {}
        // The native stop runs off the main thread so onDestroy does not wait on it; its failures
        // are ignored.
        CoroutineScope(Dispatchers.IO).launch {
            try { JniNodeCore.stopExitNode() } catch (e: Exception) {}
        }
        unregisterNetworkCallback()
        releaseWakeLock()
        super.onDestroy()
    }

    // ── Protect callback ─────────────────────────────────────────────────────

    /**
     * Retrieves the exit node's open socket fds and protects them so they
     * bypass the VPN TUN. Returns how many sockets were protected.
     */
    fun protectExitSockets(): Int {
        // Any failure becomes an empty array, so zero sockets are protected.
        val exitSocketFds = try {
            JniNodeCore.getExitSocketFds()
        } catch (e: Exception) {
            Log.w(TAG, "getExitSocketFds() threw: ${e.message}")
            IntArray(0)
        }
        var protectedCount = 0
        for (fd in exitSocketFds) {
            // Only positive fds are passed to protect.
            if (fd > 0) {
                // With no live AlvobexVpnService instance, or when protect returns false, the
                // socket is not counted.
                val protected = AlvobexVpnService.instance?.get()?.protect(fd) ?: false
                if (protected) {
                    protectedCount++
                }
            }
        }
        return protectedCount
    }

    // ── Client count polling ─────────────────────────────────────────────────

    fun startClientCountPoller() {
        // Cancelling first keeps a single loop posting updates.
        clientCountJob?.cancel()
        clientCountJob = CoroutineScope(Dispatchers.IO).launch {
            // The loop ends within one 5-second delay after isExitRunning turns false.
            while (isActive && isExitRunning) {
                // A missing or non-numeric "clients" field shows as 0.
                val clients = parseJsonIntField(JniNodeCore.getContractStats(), "clients")
                updateNotification("Exit node running — $clients client(s)")
                delay(5_000L)
            }
        }
    }

    // ── Notification ─────────────────────────────────────────────────────────

    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Alvobex Exit Node", NotificationManager.IMPORTANCE_LOW)
            channel.setShowBadge(false)
            channel.enableVibration(false)
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(text: String) =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Alvobex Exit Node")
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

    /**
     * Posting again with NOTIFICATION_ID replaces the foreground notification instead of adding a
     * second one.
     */
    fun updateNotification(text: String) {
        getSystemService(NotificationManager::class.java)!!
            .notify(NOTIFICATION_ID, buildNotification(text))
    }

    // ── WakeLock ─────────────────────────────────────────────────────────────

    @SuppressLint("WakelockTimeout")
    private fun acquireWakeLock() {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlvobexExitNode::WakeLock").apply {
            // The timeout releases the lock on its own after 12 × 60 × 60 × 1000 = 43,200,000 ms,
            // even if onDestroy never runs.
            acquire(12 * 60 * 60 * 1000L) // 12-hour max
        }
        Log.d(TAG, "wake lock acquired")
    }

    private fun releaseWakeLock() {
        try {
            // The lock may already have timed out, and releasing a lock that is not held throws,
            // hence the isHeld check.
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (e: Exception) {
            Log.w(TAG, "wake lock release: ${e.message}")
        }
        wakeLock = null
    }

    // ── Network connectivity monitoring ──────────────────────────────────────

    private fun registerNetworkCallback() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                Log.i(TAG, "network available")
            }

            override fun onLost(network: Network) {
                Log.w(TAG, "network lost")
            }
        }
        cm.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            connectivityCallback!!,
        )
    }

    private fun unregisterNetworkCallback() {
        // Unregistering a callback that is not registered throws; the error is logged and the
        // field is cleared anyway.
        connectivityCallback?.let { callback ->
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.unregisterNetworkCallback(callback)
            } catch (e: Exception) {
                Log.w(TAG, "unregister network callback: ${e.message}")
            }
        }
        connectivityCallback = null
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    /** Returns the directory holding the exit node's keys, creating it if needed. */
    fun exitKeyPath(): String {
        val keyDir = File(filesDir, "exit_node_keys")
        // mkdirs returns false when the directory already exists; the result is ignored and the
        // path is returned either way.
        keyDir.mkdirs()
        return keyDir.absolutePath
    }

    /** Returns the string value of [field] in [json], or "" if it is missing or empty. */
    fun parseJsonField(json: String, field: String): String {
        // Matches only "field":" with no space after the colon. The value ends at the next quote,
        // so for {"id":"abc"} it returns "abc", and an escaped quote cuts it short.
        val key = "\"" + field + "\":\""
        val keyIndex = json.indexOf(key)
        if (keyIndex >= 0) {
            val valueStart = keyIndex + key.length
            val valueEnd = json.indexOf('"', valueStart)
            // An empty value or a missing closing quote both give "".
            if (valueEnd > valueStart) {
                return json.substring(valueStart, valueEnd)
            }
        }
        return ""
    }

    /** Returns the integer value of [field] in [json], or 0 if it is missing or not a number. */
    private fun parseJsonIntField(json: String, field: String): Int {
        // Reads up to the next ',' or '}' and trims it: {"clients": 3,"x":1} gives 3. A quoted
        // number, a nested value or one beyond Int range gives 0.
        val key = "\"" + field + "\":"
        val keyIndex = json.indexOf(key)
        if (keyIndex >= 0) {
            val valueStart = keyIndex + key.length
            var valueEnd = valueStart
            while (valueEnd < json.length && json[valueEnd] != ',' && json[valueEnd] != '}') {
                valueEnd++
            }
            val value = json.substring(valueStart, valueEnd).trim().toIntOrNull()
            if (value != null) {
                return value
            }
        }
        return 0
    }

    companion object {
        private const val CHANNEL_ID = "alvobex_exit_channel"
        private const val NOTIFICATION_ID = 2001
        private const val TAG = "AlvobexVPN/ExitService"
    }
}

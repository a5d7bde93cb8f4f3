/*
 * VPN service built on the WireGuard Go backend that starts, stops and reports one tunnel together
 * with its foreground notification. startTunnel blocks the caller until StartTunnelContinuation
 * yields a TunnelResult. connectJob and tunnel are the state that teardownTunnel and onDestroy
 * clear. The static instance is set in onCreate and cleared in onDestroy, so other code can reach
 * the live service. A stop tapped in the notification arrives as a STOP_VPN intent in
 * onStartCommand and ends with a DISCONNECTED report posted to the plugin's main-thread handler.
 */
package com.alvobex.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Statistics;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.crypto.Key;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class MyVpnService extends GoBackend.VpnService {
    /**
     * Job of an in-progress connect. Both teardownTunnel and onDestroy cancel it and set it to
     * null.
     */
    public Job connectJob;
    /**
     * Runs on the IO dispatcher under its own ordinary Job. A failing child cancels its siblings,
     * and onDestroy can cancel every coroutine in the scope at once.
     */
    public final CoroutineScope scope;
    /**
     * Current tunnel, or null; getTunnelStatistics returns null while this is null.
     */
    public WireGuardTunnel tunnel;

    /**
     * volatile, so threads other than the one that ran onCreate see the latest service or null.
     */
    public static volatile MyVpnService instance = null;

    public MyVpnService() {
        CoroutineDispatcher workDispatcher = Dispatchers.getIO();
        CompletableJob parentJob = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(workDispatcher.plus(parentJob));
    }

    public final Notification buildNotification() {
        // The stop action targets this same service, which onStartCommand recognizes by this
        // action string. Request code 0 means rebuilding the notification reuses one pending
        // intent.
        Intent intent = new Intent(this, MyVpnService.class);
        intent.setAction("com.alvobex.vpn.STOP_VPN");
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
        PendingIntent stopIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android O on, notifications need a channel, so the builder comes from
        // ServiceHelpers; older versions use a plain builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ServiceHelpers.vpnNotificationBuilder(this) : new Notification.Builder(this);
        builder.setContentTitle("Acme Secure");
        builder.setContentText("Acme Secure is running. Tap to disconnect.");
        builder.setSmallIcon(R.drawable.ic_vpn_notification);
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        builder.setOngoing(true);
        // The action has no icon; tapping it starts this service with the stop intent.
        builder.addAction(new Notification.Action.Builder((Icon) null, "Stop VPN", stopIntent).build());
        Notification notification = builder.build();
        // Throws if build returned null, so callers never receive a null notification.
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }

    public final TunnelStats getTunnelStatistics() {
        WireGuardTunnel wireGuardTunnel = this.tunnel;
        if (wireGuardTunnel == null) {
            return null;
        }
        VpnConfig config = wireGuardTunnel.vpnConfig;
        try {
            // Stats are looked up by the configured peer key. When peer gives null, rx, tx and
            // handshake are all 0, but the key is still reported. Any exception, including a
            // failure to decode the key, is logged and becomes null.
            Statistics.PeerStats stats = wireGuardTunnel.backend.getStatistics(wireGuardTunnel.tunnelCallback).peer(Key.fromBase64(config.getPeerPublicKey()));
            return new TunnelStats(stats != null ? stats.rxBytes() : 0L, stats != null ? stats.txBytes() : 0L,
                    stats != null ? stats.latestHandshakeEpochMillis() : 0L, config.getPeerPublicKey());
        } catch (Exception e) {
            Log.e("WireGuardTunnel", "Failed to get statistics", e);
            return null;
        }
    }

    /**
     * Success yields (true, null). An exception yields (false, its message), or (false, "Unknown
     * error") when the message is null. teardownTunnel catches tunnel failures itself, so false
     * only comes from the steps outside that inner try.
     */
    public final TunnelResult stopTunnelAndReport() {
        try {
            teardownTunnel();
            return new TunnelResult(true, null);
        } catch (Exception e) {
            Log.e("MyVpnService", "Failed to stop tunnel", e);
            String message = e.getMessage();
            if (message == null) {
                message = "Unknown error";
            }
            return new TunnelResult(false, message);
        }
    }

    public final void teardownTunnel() {
        // The connect job is cancelled first, so a start still running is stopped before the
        // backend is told to go down.
        Job jobHandle = this.connectJob;
        if (jobHandle != null) {
            jobHandle.cancel(null);
        }
        this.connectJob = null;
        stopForeground(true);
        WireGuardTunnel wireGuardTunnel = this.tunnel;
        // The field is cleared before the stop begins. Even a failed stop leaves it null, so a
        // second call does nothing to the backend.
        this.tunnel = null;
        if (wireGuardTunnel != null) {
            Function1 onStateChanged = wireGuardTunnel.onStateChanged;
            try {
                // Each state is stored before it is passed to onStateChanged, so the field and the
                // callback agree.
                wireGuardTunnel.state = TunnelState.DISCONNECTING;
                onStateChanged.invoke(wireGuardTunnel.state);
                // If setState or either callback throws, the state becomes ERROR and onError gets
                // the message. DISCONNECTED is then never reported, and ERROR itself is not passed
                // to onStateChanged.
                wireGuardTunnel.backend.setState(wireGuardTunnel.tunnelCallback, Tunnel.State.DOWN, null);
                wireGuardTunnel.state = TunnelState.DISCONNECTED;
                onStateChanged.invoke(wireGuardTunnel.state);
                Log.d("WireGuardTunnel", "Tunnel stopped successfully");
            } catch (Exception e) {
                Log.e("WireGuardTunnel", "Failed to stop tunnel", e);
                wireGuardTunnel.state = TunnelState.ERROR;
                Function1 onError = wireGuardTunnel.onError;
                String message = e.getMessage();
                onError.invoke(message != null ? message : "Failed to stop tunnel");
            }
        }
    }

    /** Runs StartTunnelContinuation to its TunnelResult on the calling thread. */
    public final TunnelResult startTunnel(VpnConfig config) throws InterruptedException {
        // runBlocking holds the calling thread until the start finishes, so a call from the main
        // thread stalls it for that long.
        return (TunnelResult) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new StartTunnelContinuation(this, config, null));
    }

    /** Sends the tunnel's new state to Dart (onStateChanged) on the main thread. */
    public final void onTunnelStateChanged(TunnelState state) {
        // The first argument picks the callback: 0 for a state, as here, and 2 for an error
        // message, as in onTunnelError.
        NpqVpnPlugin.mainHandler.post(new TunnelStateCallbackRunner(0, state));
    }

    /** Sends a tunnel error to Dart (onError) on the main thread. */
    public final void onTunnelError(String message) {
        NpqVpnPlugin.mainHandler.post(new TunnelStateCallbackRunner(2, message));
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        // Published only after super.onCreate, and cleared in onDestroy before super.onDestroy
        // runs.
        instance = this;
        // Notification channels exist only from Android O on, so older versions skip channel
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceHelpers.prepareNotificationChannel();
            NotificationChannel channel = ServiceHelpers.vpnChannel();
            ServiceHelpers.hideBadge(channel);
            ServiceHelpers.disableVibration(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Log.d("MyVpnService", "VPN Service created");
    }

    @Override // com.wireguard.android.backend.GoBackend.VpnService, android.app.Service
    public final void onDestroy() {
        Job jobHandle = this.connectJob;
        if (jobHandle != null) {
            jobHandle.cancel(null);
        }
        this.connectJob = null;
        this.tunnel = null;
        // Same check and message as kotlinx's CoroutineScope.cancel. The constructor always
        // installs a Job, so this throw does not occur here.
        Job job = this.scope.getCoroutineContext().get(Job.Key);
        if (job == null) {
            throw new IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + this.scope).toString());
        }
        job.cancel(null);
        // Cleared before super.onDestroy, so the instance is no longer reachable while the backend
        // service shuts down.
        instance = null;
        super.onDestroy();
    }

    @Override // com.wireguard.android.backend.GoBackend.VpnService, android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, has no action and takes the normal path.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.alvobex.vpn.STOP_VPN")) {
            Log.d("MyVpnService", "Stop action received from notification");
            // The result is not checked; DISCONNECTED is posted even when the stop reported
            // failure.
            stopTunnelAndReport();
            TunnelState state = TunnelState.DISCONNECTED;
            // Report the new tunnel state through the plugin's handler.
            NpqVpnPlugin.mainHandler.post(new TunnelStateCallbackRunner(0, state));
            // NOT_STICKY, so the system does not recreate the service after this stop.
            return START_NOT_STICKY;
        }
        super.onStartCommand(intent, flags, startId);
        // STICKY asks the system to recreate the service after it is killed, then deliver a null
        // intent.
        return START_STICKY;
    }
}

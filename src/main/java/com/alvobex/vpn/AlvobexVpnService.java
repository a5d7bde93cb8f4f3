/*
 * Runs a mesh VPN as a foreground service in two phases. onStartCommand posts the notification,
 * publishes a weak self-reference and launches a coroutine on the IO dispatcher with the hop JSON.
 * Phase one asks the native core to connect and protects every socket fd it reports, so those
 * sockets bypass the tunnel. Phase two establishes the TUN, detaches its fd for the native core
 * and then protects the exit sockets. onRevoke and onDestroy share the teardown: unregister the
 * stop receiver, clear the reference, disconnect the core and close the kept descriptor. Outcomes
 * are reported through the notification and package-scoped broadcasts.
 */
package com.alvobex.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Mesh VPN service: connects over QUIC, protects the returned sockets, establishes the TUN
 * interface and hands its fd to the native core.
 */
public final class AlvobexVpnService extends VpnService {

    private static final String TAG = "AlvobexVPN/MeshVpnService";

    public static final String ACTION_STOP = "com.alvobex.vpn.MESH_VPN_STOP";

    /**
     * Broadcast sent by AlvobexVpnService when the TUN interface has been established and attached
     * to the native core.
     */
    public static final String ACTION_TUN_READY = "com.alvobex.vpn.VPN_TUN_READY";

    private static final String CHANNEL_ID = "alvobex_mesh_vpn_channel";
    private static final int NOTIFICATION_ID = 3001;

    /**
     * Volatile and weak, so protectFd on any thread sees the current service without keeping a
     * destroyed one alive. It is set in onStartCommand and cleared on revoke and destroy.
     */
    static volatile WeakReference<AlvobexVpnService> instance = null;

    public static final AlvobexVpnServiceCompanion Companion = new AlvobexVpnServiceCompanion();

    /**
     * Never suspends and never uses its continuation: it runs straight through and returns Unit on
     * every path. A result beginning with "ERROR:" means failure; any other result is a
     * comma-separated list of fds.
     */
    final Object connectWithProtect(
            String irohHopsJson,
            Continuation continuation) {
        Log.i(TAG, "Phase 1: connecting QUIC…");
        String connectResult = JniNodeCore.INSTANCE.connectQuic(irohHopsJson);

        if (connectResult.startsWith("ERROR:")) {
            String msg = StringsKt.removePrefix(connectResult, "ERROR:").toString();
            Log.e(TAG, "Phase 1 failed: " + msg);
            updateNotification("Failed: " + msg);
            broadcastError(msg);
            stopSelf();
            return Unit.INSTANCE;
        }

        Log.i(TAG, "Phase 1 success — socket fds to protect: [" + connectResult + "]");

        // Splitting on commas and dropping entries that are not integers or not positive turns "
        // 12, abc,0, 15" into [12, 15].
        Iterable<String> rawFds = StringsKt.split(connectResult, new String[]{ "," }, false, 0);
        ArrayList<Integer> socketFds = new ArrayList<>();
        for (String fd : rawFds) {
            String trimmed = StringsKt.trim(fd).toString();
            Integer parsed = StringsKt.toIntOrNull(trimmed);
            if (parsed != null) socketFds.add(parsed);
        }
            ArrayList<Integer> validFds = new ArrayList<>();
            for (int fd : socketFds) {
                if (fd > 0) validFds.add(fd);
            }
        if (validFds.isEmpty()) {
            Log.w(TAG, "Protect: no socket fds returned — VPN routing loop may occur");
        } else {
            // Protection must happen before the TUN exists; otherwise the core's own QUIC packets
            // would be routed back into the tunnel.
            for (int fd : validFds) {
                boolean ok = protect(fd);
                Log.i(TAG, "Protect fd=" + fd + " → " + ok);
            }
        }

        Log.i(TAG, "Phase 2: creating TUN interface (addr=10.88.0.10/24, mtu=1280, route=0.0.0.0/0)");
        Builder tunBuilder = new Builder()
            .setSession("Alvobex Mesh VPN")
            .addAddress("10.88.0.10", 24)
            .addRoute("0.0.0.0", 0)
            .addDnsServer("8.8.8.8")
            .addDnsServer("8.8.4.4")
            .setMtu(1280);
            try {
                // Excluding this app keeps its own traffic out of the TUN. If the package lookup
                // fails, setup carries on without the exclusion.
                tunBuilder.addDisallowedApplication(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "addDisallowedApplication failed — own traffic will loop through TUN", e);
            }

        // establish returns null when VPN permission is not granted. In that case the already open
        // QUIC connection is torn down before stopping.
        ParcelFileDescriptor tun = tunBuilder.establish();

        if (tun == null) {
            Log.e(TAG, "TUN establish() returned null — permission missing or already revoked");
            JniNodeCore.INSTANCE.disconnect();
            updateNotification("Failed: could not create VPN interface");
            stopSelf();
            return Unit.INSTANCE;
        }

        // The descriptor object is kept so onRevoke and onDestroy can close it.
        tunPfd = tun;

        // After detachFd the raw fd is owned by the native core; tunFd is the only handle passed
        // on.
        int tunFd = tun.detachFd();
        Log.i(TAG, "TUN established — fd=" + tunFd + " (ownership transferred to Rust)");

        Log.i(TAG, "Phase 2: calling attachTun(" + tunFd + ")…");
        String attachResult = JniNodeCore.INSTANCE.attachTun(tunFd);

        // attachTun signals success with null and failure with a message string. The ready
        // broadcast is sent only on the null path, after the exit sockets are protected.
        if (attachResult != null) {
            Log.e(TAG, "attachTun() failed: " + attachResult);
            updateNotification("Failed: " + attachResult);
            broadcastError(attachResult);
            stopSelf();
        } else {
            Log.i(TAG, "attachTun() succeeded — mesh VPN session active");
            updateNotification("Connected");

            int exitProtected = protectExitSockets();
            Log.i(TAG, "Dual-role: protected " + exitProtected + " exit socket FD(s) from VPN TUN");

            sendBroadcast(new Intent(ACTION_TUN_READY).setPackage(getPackageName()));
        }

        return Unit.INSTANCE;
    }

    private ParcelFileDescriptor tunPfd = null;

    /**
     * Static entry for code that has no reference to the service. It returns false when no live
     * service exists or when protect fails.
     */
    public static boolean protectFd(int fd) {
        Reference<AlvobexVpnService> ref = instance;
        if (ref == null) return false;
        AlvobexVpnService svc = ref.get();
        return svc != null && svc.protect(fd);
    }

    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceHelpers.prepareNotificationChannel();
            NotificationChannel channel = ServiceHelpers.meshVpnChannel();
            ServiceHelpers.hideBadge(channel);
            ServiceHelpers.disableVibration(channel);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification(String statusText) {
        Intent stopIntent = new Intent(ACTION_STOP).setPackage(getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
        // FLAG_UPDATE_CURRENT lets each rebuilt notification reuse the same request code 0.
        PendingIntent stopPi = PendingIntent.getBroadcast(
            this, 0, stopIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle("Alvobex Mesh VPN");
        builder.setContentText(statusText);
        builder.setSmallIcon(R.drawable.ic_mesh_notification);
        builder.setOngoing(true);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        NotificationCompat.Action disconnectAction = new NotificationCompat.Action(
            0,
            "Disconnect",
            stopPi
        );
        builder.addAction(disconnectAction);

        return builder.build();
    }

    private void updateNotification(String statusText) {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Reuses NOTIFICATION_ID, so each status replaces the foreground notification rather than
        // adding a new one.
        nm.notify(NOTIFICATION_ID, buildNotification(statusText));
    }

    private int protectExitSockets() {
        int[] exitFds;
        try {
            // A native exception counts as an empty list, so protection failures never stop the
            // connected session; the return value counts only fds whose protect succeeded.
            exitFds = JniNodeCore.INSTANCE.getExitSocketFds();
        } catch (Exception e) {
            Log.w(TAG, "getExitSocketFds() threw: " + e.getMessage());
            exitFds = new int[0];
        }
        int protected_ = 0;
        for (int fd : exitFds) {
            if (fd <= 0) continue;
            boolean ok = protect(fd);
            if (ok) protected_++;
        }
        return protected_;
    }

    private final MeshStopReceiver stopActionReceiver = new MeshStopReceiver(this);

    private void broadcastError(String message) {
        Log.w(TAG, "Broadcasting mesh VPN error: " + message);
        sendBroadcast(new Intent("com.alvobex.vpn.MESH_VPN_ERROR")
            .putExtra("error", message)
            .setPackage(getPackageName()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureNotificationChannel();
        // startForeground comes first so the service is foreground before any early stopSelf.
        startForeground(NOTIFICATION_ID, buildNotification("Connecting…"));

        instance = new WeakReference<>(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, receivers registered at runtime must declare whether they are
            // exported; the helper is used on that branch only.
            ServiceHelpers.registerNotExportedReceiver(this, stopActionReceiver, new IntentFilter(ACTION_STOP));
        } else {
            registerReceiver(stopActionReceiver, new IntentFilter(ACTION_STOP));
        }

        String irohHopsJson = intent != null ? intent.getStringExtra("iroh_hops_json") : null;
        // With no hop JSON there is nothing to connect, so the service stops and asks not to be
        // restarted; a successful launch returns START_STICKY.
        if (irohHopsJson == null) {
            Log.e(TAG, "onStartCommand: missing iroh_hops_json — aborting");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only the first 80 characters of the hop JSON are logged.
        Log.i(TAG, "onStartCommand: starting two-phase mesh VPN connect (hops=" + StringsKt.take(irohHopsJson, 80) + "…)");

        BuildersKt.launch(
            CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
            EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            new StartCommandCoroutine(this, irohHopsJson, null)
        );

        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        Log.w(TAG, "onRevoke: Android revoked VPN — tearing down");
        // Unregistering throws if the receiver was never registered; that case is ignored so
        // teardown continues.
        try { unregisterReceiver(stopActionReceiver); } catch (Exception ignored) {}
        instance = null;
        JniNodeCore.INSTANCE.disconnect();
        ParcelFileDescriptor pfd = tunPfd;
        if (pfd != null) {
            // close declares IOException, which these overrides cannot throw; sneakyThrow rethrows
            // it unchanged.
            try { pfd.close(); } catch (IOException e) { throw sneakyThrow(e); }
        }
        tunPfd = null;
        broadcastError("VPN revoked by system");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: tearing down mesh VPN session");
        try { unregisterReceiver(stopActionReceiver); } catch (Exception ignored) {}
        instance = null;
        JniNodeCore.INSTANCE.disconnect();
        ParcelFileDescriptor pfd = tunPfd;
        if (pfd != null) {
            try { pfd.close(); } catch (IOException e) { throw sneakyThrow(e); }
        }
        tunPfd = null;
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

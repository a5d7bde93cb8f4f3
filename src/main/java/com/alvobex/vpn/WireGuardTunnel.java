/*
 * Brings up one WireGuard tunnel from a VpnConfig through a GoBackend shared by every instance.
 * start reports CONNECTING, builds a Config with buildConfig, and asks the backend to raise the
 * tunnel with tunnelCallback as its Tunnel. Later state changes reach the owner through that
 * callback. On any failure, start reports ERROR, passes a message to onError and rethrows.
 */
package com.alvobex.vpn;

import android.content.Context;
import android.util.Log;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.BadConfigException;
import com.wireguard.config.Config;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WireGuardTunnel {
    public static final Object backendLock = new Object();
    /**
     * Created once per process under backendLock; volatile, so a thread that skips the lock still
     * sees a fully set reference.
     */
    public static volatile GoBackend sharedBackend;
    public final GoBackend backend;
    public Config config;
    public final Function1 onError;
    public final Function1 onStateChanged;
    /**
     * Starts as DISCONNECTED and is written both by start and by TunnelStateListener.
     */
    public TunnelState state;
    public final TunnelStateListener tunnelCallback;
    public final VpnConfig vpnConfig;

    public WireGuardTunnel(Context context, VpnConfig vpnConfig, Function1 onStateChanged, Function1 onError) {
        GoBackend goBackend;
        Intrinsics.checkNotNullParameter(context, "context");
        this.vpnConfig = vpnConfig;
        this.onStateChanged = onStateChanged;
        this.onError = onError;
        Object lock = backendLock;
        // The fast path reads without the lock, and the check is repeated inside the lock, so two
        // threads racing here create only one backend.
        GoBackend goBackend2 = sharedBackend;
        if (goBackend2 == null) {
            synchronized (lock) {
                goBackend = sharedBackend;
                if (goBackend == null) {
                    // The application context is used, so the shared backend is not tied to
                    // whichever context built the first tunnel.
                    Context applicationContext = context.getApplicationContext();
                    GoBackend goBackend3 = new GoBackend(applicationContext);
                    sharedBackend = goBackend3;
                    goBackend = goBackend3;
                }
            }
            goBackend2 = goBackend;
        }
        this.backend = goBackend2;
        this.state = TunnelState.DISCONNECTED;
        this.tunnelCallback = new TunnelStateListener(this);
    }

    /**
     * Any unparsable field makes a WireGuard parser throw, and start turns that into the ERROR
     * state, then rethrows it.
     */
    public final Config buildConfig() throws BadConfigException {
        VpnConfig vpnConfig = this.vpnConfig;
        Interface.Builder builder = new Interface.Builder();
        Interface.Builder withPrivateKey = builder.parsePrivateKey(vpnConfig.getPrivateKey());
        Interface.Builder withAddresses = withPrivateKey.parseAddresses(vpnConfig.getLocalAddress());
        // Listen port and MTU are numbers in VpnConfig, but the WireGuard parsers take text, hence
        // String.valueOf.
        Interface.Builder withListenPort = withAddresses.parseListenPort(String.valueOf(vpnConfig.getListenPort()));
        Interface.Builder interfaceBuilder = withListenPort.parseMtu(String.valueOf(vpnConfig.getMtu()));
        String dns = vpnConfig.getDns();
        if (dns != null) {
            Iterator it = StringsKt.split(dns, new String[]{","}, false, 0).iterator();
            while (it.hasNext()) {
                interfaceBuilder.parseDnsServers(StringsKt.trim((String) it.next()).toString());
            }
        }
        String allowedIps = CollectionsKt.joinToString(StringsKt.split(vpnConfig.getPeerAllowedIps(), new String[]{","}, false, 0), ", ", "", "", -1, "...", new MappingFunction(3));
        Log.d("WireGuardTunnel", "AllowedIPs (after split): " + allowedIps);
        Peer.Builder builder2 = new Peer.Builder();
        Peer.Builder withPublicKey = builder2.parsePublicKey(vpnConfig.getPeerPublicKey());
        Peer.Builder withEndpoint = withPublicKey.parseEndpoint(vpnConfig.getPeerEndpoint());
        Peer.Builder peerBuilder = withEndpoint.parseAllowedIPs(allowedIps).parsePersistentKeepalive(String.valueOf(vpnConfig.getPersistentKeepalive()));
        String presharedKey = vpnConfig.getPresharedKey();
        // A null or empty preshared key is skipped, leaving the peer without one.
        if (presharedKey != null && presharedKey.length() != 0) {
            peerBuilder.parsePreSharedKey(vpnConfig.getPresharedKey());
            Log.d("WireGuardTunnel", "PresharedKey set (PQC hybrid mode)");
        }
        // The config holds exactly one interface and one peer.
        Config config = new Config.Builder().setInterface(interfaceBuilder.build()).addPeer(peerBuilder.build()).build();
        Intrinsics.checkNotNullExpressionValue(config, "build(...)");
        return config;
    }

    public final void start() throws Exception {
        Function1 onStateChanged = this.onStateChanged;
        VpnConfig vpnConfig = this.vpnConfig;
        try {
            this.state = TunnelState.CONNECTING;
            onStateChanged.invoke(TunnelState.CONNECTING);
            // The config is stored before the backend call, so it stays set even if that call
            // throws.
            this.config = buildConfig();
            Log.d("WireGuardTunnel", "Starting tunnel with config: localAddress=" + vpnConfig.getLocalAddress() + ", endpoint=" + vpnConfig.getPeerEndpoint() + ", allowedIPs=" + vpnConfig.getPeerAllowedIps() + ", dns=" + vpnConfig.getDns() + ", listenPort=" + vpnConfig.getListenPort() + ", mtu=" + vpnConfig.getMtu());
            GoBackend goBackend = this.backend;
            TunnelStateListener tunnelStateListener = this.tunnelCallback;
            Config config = this.config;
            // Asks the backend to bring the tunnel UP; tunnelCallback is the Tunnel whose
            // onStateChange receives later state changes.
            goBackend.setState(tunnelStateListener, Tunnel.State.UP, config);
            Log.d("WireGuardTunnel", "Tunnel started successfully");
        } catch (Exception e) {
            Log.e("WireGuardTunnel", "Failed to start tunnel", e);
            this.state = TunnelState.ERROR;
            onStateChanged.invoke(TunnelState.ERROR);
            String message = e.getMessage();
            // A null exception message is replaced by a fixed text, so onError always gets a
            // string.
            if (message == null) {
                message = "Failed to start tunnel";
            }
            this.onError.invoke(message);
            // Rethrown after the ERROR state and onError, so the caller also sees the failure.
            throw e;
        }
    }
}

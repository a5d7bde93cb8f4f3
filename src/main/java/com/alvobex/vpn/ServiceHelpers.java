/*
 * Static helpers the services call to build their notification channels and builders and to
 * register a receiver with the not-exported flag. The channel setters act on a NotificationChannel
 * the caller later creates through NotificationManager, so they must run before that.
 */
package com.alvobex.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The services' own API-26/33 helpers: their notification channel settings (as
 * AlvobexExitService.ensureNotificationChannel makes its channel) and the not-exported receiver
 * registration.
 */
public final class ServiceHelpers {
    /**
     * Shared by vpnChannel and vpnNotificationBuilder, so notifications built here post on the
     * channel vpnChannel makes.
     */
    private static final String VPN_CHANNEL_ID = "alvobex_wireguard_vpn_channel";

    private ServiceHelpers() {
    }

    // Nothing to prepare before the channel is made.
    public static void prepareNotificationChannel() {
    }

    // MyVpnService's channel, and a builder on it.
    public static NotificationChannel vpnChannel() {
        // IMPORTANCE_LOW shows the notification without sound.
        return new NotificationChannel(VPN_CHANNEL_ID, "Acme Secure", NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder vpnNotificationBuilder(Context context) {
        return new Notification.Builder(context, VPN_CHANNEL_ID);
    }

    /**
     * Badge and vibration settings stick only if set before NotificationManager creates the
     * channel; changes to an existing channel's settings are ignored.
     */
    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    // AlvobexVpnService's channel.
    public static NotificationChannel meshVpnChannel() {
        return new NotificationChannel("alvobex_mesh_vpn_channel", "Alvobex Mesh VPN", NotificationManager.IMPORTANCE_LOW);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    // API 33+: the receiver hears only this app's broadcasts.
    public static void registerNotExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}

package H;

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
public final class a_2 {
    private static final String VPN_CHANNEL_ID = "alvobex_wireguard_vpn_channel";

    private a_2() {
    }

    // Nothing to prepare before the channel is made.
    public static void n() {
    }

    // MyVpnService's channel, and a builder on it.
    public static NotificationChannel d() {
        return new NotificationChannel(VPN_CHANNEL_ID, "Acme Secure", NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder c(Context context) {
        return new Notification.Builder(context, VPN_CHANNEL_ID);
    }

    public static void o(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    // AlvobexVpnService's channel.
    public static NotificationChannel B() {
        return new NotificationChannel("alvobex_mesh_vpn_channel", "Alvobex Mesh VPN", NotificationManager.IMPORTANCE_LOW);
    }

    public static void D(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void A(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    // API 33+: the receiver hears only this app's broadcasts.
    public static void v(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}

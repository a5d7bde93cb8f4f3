/*
 * Drives MeshVpnHostApi through the engine's messenger and runs AlvobexVpnService from the app's
 * own start intent, checking replies, broadcasts, notification 3001 and core logs. Its static
 * helpers also serve MeshExitTest, so changing them changes both suites.
 */
package com.alvobex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

/** Jobs 19-26: MeshVpnHostApi through the engine's messenger, AlvobexVpnService as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class MeshVpnTest {
    /**
     * The kind value has no effect on encoding; these channels just need standard values.
     */
    static final CodecProvider CODEC = new CodecProvider(0);
    /**
     * Two hops, the second without addr, so connect's hop count is 2 and getCircuitInfo must echo
     * this exact text.
     */
    static final String HOPS = "[{\"node_id\":\"a\",\"addr\":\"127.0.0.1:7000\"},{\"node_id\":\"b\"}]";

    static Object call(MainActivity activity, String apiMethod, Object... args) {
        // No args sends a null message; otherwise the args go as a list. A reply that is not one
        // element, such as a three-element error, fails here with the reply's text as the message.
        List<Object> reply = DartSide.call(activity, apiMethod, CODEC, args.length == 0 ? null : List.of(args));
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    /** Creates the service the app last started, from the app's own intent, as Android would. */
    static <T extends Service> ServiceController<T> startNext(Class<T> type) {
        // getNextStartedService takes and removes the next recorded start request, so each call
        // consumes one; the same intent builds the service, then create and startCommand with
        // flags 0 and startId 1 run as Android would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    static Intent awaitBroadcast(String action) {
        Intent[] found = new Intent[1];
        DartSide.waitFor(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // Keeps the last matching broadcast of all recorded so far; earlier ones stay
                // until a test clears them.
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String text(int id) {
        Notification n = notification(id);
        // null when no notification has that id; a notification without text gives "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void prepareVpnShowsConsentAndSendsOnlyResult200ToDart() {
        MainActivity activity = start();
        List<Object> results = DartSide.listen(activity, "MeshVpnFlutterApi.onVpnPermissionResult", CODEC);
        // false means consent is still needed, and the consent activity goes out with request code
        // 200.
        assertEquals(false, call(activity, "MeshVpnHostApi.prepareVpn"));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // Both results for request 200 reach Dart, OK as [true] and CANCELED as [false]; request 7
        // is reported unhandled and sends nothing, so results holds exactly two.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.getFlutterEngine().getPlugins().onActivityResult(7, Activity.RESULT_OK, null));
        assertEquals(List.of(List.of(true), List.of(false)), results);

        // With prepare returning null consent already exists: prepareVpn answers true and starts
        // no activity.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(true, call(activity, "MeshVpnHostApi.prepareVpn"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void connectBringsUpTheTunReportsTheCircuitAndItsDisconnectActionStopsIt() throws Exception {
        MainActivity activity = start();
        ShadowVpnService.setPrepareResult(null);
        assertEquals(null, call(activity, "MeshVpnHostApi.connect", HOPS));
        ServiceController<AlvobexVpnService> vpn = startNext(AlvobexVpnService.class);
        awaitBroadcast(AlvobexVpnService.ACTION_TUN_READY);
        assertEquals("Connected", text(3001));
        assertEquals(R.drawable.ic_mesh_notification, notification(3001).getSmallIcon().getResId());
        assertTrue(((String) call(activity, "MeshVpnHostApi.getStatus")).startsWith("{\"state\":\"connected\",\"hops\":2,\"tun_attached\":true"));
        assertEquals("{\"hop_count\":2,\"hops\":" + HOPS + "}", call(activity, "MeshVpnHostApi.getCircuitInfo"));
        // The metrics report two open sockets, and exactly two protect calls must have logged
        // success.
        assertTrue(((String) call(activity, "MeshVpnHostApi.getMetricsJson")).contains("\"open_sockets\":2"));
        assertEquals(2, ShadowLog.getLogsForTag("AlvobexVPN/MeshVpnService").stream().filter(l -> l.msg.matches("Protect fd=\\d+ → true")).count());

        // The notification's first action sends its PendingIntent, the path a tap takes; the
        // service must then stop itself, and destroy completes its lifecycle before status reads
        // disconnected.
        notification(3001).actions[0].actionIntent.send();
        DartSide.waitFor(() -> shadowOf(vpn.get()).isStoppedBySelf());
        vpn.destroy();
        assertTrue(((String) call(activity, "MeshVpnHostApi.getStatus")).contains("\"state\":\"disconnected\""));
    }

    @Test
    public void disconnectStopsServiceAndCoreAndRevokeTearsDown() {
        MainActivity activity = start();
        ShadowVpnService.setPrepareResult(null);
        call(activity, "MeshVpnHostApi.connect", HOPS);
        ServiceController<AlvobexVpnService> vpn = startNext(AlvobexVpnService.class);
        awaitBroadcast(AlvobexVpnService.ACTION_TUN_READY);
        assertEquals(null, call(activity, "MeshVpnHostApi.disconnect"));
        assertEquals(AlvobexVpnService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(((String) call(activity, "MeshVpnHostApi.getStatus")).contains("\"state\":\"disconnected\""));

        // onRevoke is called on the same service object after disconnect; it must still broadcast
        // MESH_VPN_ERROR and stop itself.
        vpn.get().onRevoke();
        assertEquals("VPN revoked by system", awaitBroadcast("com.alvobex.vpn.MESH_VPN_ERROR").getStringExtra("error"));
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
    }

    @Test
    public void connectWithoutVpnConsentGetsNoTunAndStopsTheCore() {
        MainActivity activity = start();
        // Without setPrepareResult(null) the VPN lacks consent, so the service gets no TUN, shows
        // the failure on 3001, stops itself and the status falls back to disconnected.
        call(activity, "MeshVpnHostApi.connect", HOPS);
        ServiceController<AlvobexVpnService> vpn = startNext(AlvobexVpnService.class);
        DartSide.waitFor(() -> shadowOf(vpn.get()).isStoppedBySelf());
        assertEquals("Failed: could not create VPN interface", text(3001));
        assertTrue(((String) call(activity, "MeshVpnHostApi.getStatus")).contains("\"state\":\"disconnected\""));
        vpn.destroy();
    }

    @Test
    public void hopsTheCoreRefusesBroadcastTheErrorAndStopTheService() {
        MainActivity activity = start();
        // An empty hops array is refused with "no hop in hops JSON"; the same text goes to the
        // error broadcast and, prefixed "Failed: ", to notification 3001.
        call(activity, "MeshVpnHostApi.connect", "[]");
        ServiceController<AlvobexVpnService> vpn = startNext(AlvobexVpnService.class);
        assertEquals("no hop in hops JSON", awaitBroadcast("com.alvobex.vpn.MESH_VPN_ERROR").getStringExtra("error"));
        DartSide.waitFor(() -> shadowOf(vpn.get()).isStoppedBySelf());
        assertEquals("Failed: no hop in hops JSON", text(3001));
        vpn.destroy();
    }

    @Test
    public void setMeshRoleSucceedsAndSetAuthTokenRepliesTheCoresRefusalAsAnError() {
        MainActivity activity = start();
        assertEquals(null, call(activity, "MeshVpnHostApi.setMeshRole", "exit"));
        // DartSide.call directly, since call would fail on the error's three items; the first two
        // are the code setAuthToken and the core's message.
        assertEquals(List.of("setAuthToken", "empty auth token"),
                DartSide.call(activity, "MeshVpnHostApi.setAuthToken", CODEC, List.of("")).subList(0, 2));
        assertEquals(null, call(activity, "MeshVpnHostApi.setAuthToken", "token-1"));
        // A non-empty token is accepted and then shows as auth_token_set true in the status.
        assertTrue(((String) call(activity, "MeshVpnHostApi.getStatus")).contains("\"auth_token_set\":true"));
    }
}

package com.alvobex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.os.Looper;

import com.wireguard.config.InetNetwork;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class WireGuardPluginTest {
    private static final MessageCodec<Object> CODEC = WireGuardApiSetup.getCodec();
    private final String peerKey = new KeyPair().getPublicKey().toBase64();
    private final VpnConfig good = config(new KeyPair().getPrivateKey().toBase64());
    private MainActivity activity;
    private ServiceController<MyVpnService> service;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private VpnConfig config(String privateKey) {
        return new VpnConfig(privateKey, "10.8.0.2/32", peerKey, "127.0.0.1:51820", "0.0.0.0/0, ::/0", 51820L, 25L, "10.8.0.1", 1420L, null, false);
    }

    private List<Object> call(String method) {
        return DartSide.call(activity, "WireGuardApi." + method, CODEC, null);
    }

    private AtomicReference<Object> send(String method, Object args) {
        AtomicReference<Object> reply = new AtomicReference<>();
        new BasicMessageChannel<>(activity.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon.npq_vpn.WireGuardApi." + method, CODEC, null).send(args, reply::set);
        return reply;
    }

    /** Consent granted; Android creates the service startP2PTunnel starts; the reply follows once it is up. */
    private Object startTunnel(VpnConfig config) {
        ShadowVpnService.setPrepareResult(null);
        AtomicReference<Object> reply = send("startP2PTunnel", List.of(config));
        service = Robolectric.buildService(MyVpnService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DartSide.waitFor(() -> reply.get() != null);
        return ((List<?>) reply.get()).get(0);
    }

    @Test
    public void generateKeyPairGivesMatchingBase64Keys() throws Exception {
        WireGuardKeyPair pair = (WireGuardKeyPair) call("generateKeyPair").get(0);
        assertEquals(pair.getPublicKey(), new KeyPair(Key.fromBase64(pair.getPrivateKey())).getPublicKey().toBase64());
    }

    @Test
    public void startP2PTunnelBringsTheTunnelUpInTheForegroundWithDefaultRoutesSplit() throws Exception {
        assertEquals(new TunnelResult(true, null), startTunnel(good));
        assertEquals("Stop VPN", shadowOf(service.get()).getLastForegroundNotification().actions[0].title);
        Set<InetNetwork> halves = new HashSet<>();
        for (String half : new String[] {"0.0.0.0/1", "128.0.0.0/1", "::/1", "8000::/1"}) {
            halves.add(InetNetwork.parse(half));
        }
        assertEquals(halves, service.get().tunnel.config.getPeers().get(0).getAllowedIps());
    }

    @Test
    public void badConfigAnswersFailureStateErrorAndOnError() {
        List<Object> errors = DartSide.listen(activity, "TunnelStateCallback.onError", CODEC);
        TunnelResult result = (TunnelResult) startTunnel(config("not a key"));
        assertFalse(result.getSuccess());
        assertEquals(List.of(TunnelState.ERROR), call("getTunnelState"));
        DartSide.waitFor(() -> errors.size() == 1);
        assertEquals(List.of(result.getErrorMessage()), errors.get(0));
    }

    @Test
    public void stopTunnelStopsTheRunningTunnel() {
        startTunnel(good);
        assertEquals(List.of(new TunnelResult(true, null)), call("stopTunnel"));
        assertNull(service.get().tunnel);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void getTunnelStateAndStatisticsReportTheRunningTunnel() {
        startTunnel(good);
        assertEquals(List.of(TunnelState.CONNECTED), call("getTunnelState"));
        assertEquals(List.of(new TunnelStats(0L, 0L, 0L, peerKey)), call("getTunnelStatistics"));
    }

    @Test
    public void withNoServiceStopSucceedsStateIsDisconnectedAndStatisticsNull() {
        assertEquals(List.of(new TunnelResult(true, null)), call("stopTunnel"));
        assertEquals(List.of(TunnelState.DISCONNECTED), call("getTunnelState"));
        assertEquals(java.util.Collections.singletonList(null), call("getTunnelStatistics"));
    }

    @Test
    public void hasVpnPermissionFollowsVpnServicePrepare() {
        assertEquals(List.of(false), call("hasVpnPermission"));
        ShadowVpnService.setPrepareResult(null);
        assertEquals(List.of(true), call("hasVpnPermission"));
    }

    private Object answerConsent(int resultCode) {
        AtomicReference<Object> reply = send("requestVpnPermission", null);
        DartSide.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, resultCode, null);
        DartSide.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void requestVpnPermissionAnswersTheConsentResultOrTrueWhenGranted() {
        assertEquals(List.of(false), answerConsent(Activity.RESULT_CANCELED));
        assertEquals(List.of(true), answerConsent(Activity.RESULT_OK));
        ShadowVpnService.setPrepareResult(null);
        assertEquals(List.of(true), call("requestVpnPermission"));
    }

    @Test
    public void tunnelStatesAndStatisticsReachDart() {
        List<Object> states = DartSide.listen(activity, "TunnelStateCallback.onStateChanged", CODEC);
        List<Object> stats = DartSide.listen(activity, "TunnelStateCallback.onStatisticsUpdated", CODEC);
        startTunnel(good);
        DartSide.waitFor(() -> !stats.isEmpty());
        assertEquals(List.of(List.of(TunnelState.CONNECTING), List.of(TunnelState.CONNECTED)), states);
        assertEquals(List.of(new TunnelStats(0L, 0L, 0L, peerKey)), stats.get(0));
    }

    @Test
    public void stopVpnActionStopsTheTunnelAndSendsDisconnected() {
        List<Object> states = DartSide.listen(activity, "TunnelStateCallback.onStateChanged", CODEC);
        startTunnel(good);
        Notification.Action stop = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        service.withIntent(shadowOf(stop.actionIntent).getSavedIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.get().tunnel);
        assertEquals(List.of(TunnelState.DISCONNECTED), states.get(states.size() - 1));
        assertEquals(List.of(TunnelState.DISCONNECTED), call("getTunnelState"));
    }
}

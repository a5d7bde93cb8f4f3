/*
 * Drives MeshExitHostApi over the engine's messenger and runs AlvobexExitService through
 * Robolectric's service controller, reusing MeshVpnTest's helpers. Each test brackets the node
 * with startExit and stopExit, which pair the Dart call with the service lifecycle Android would
 * run.
 */
package com.alvobex.vpn;

import static com.alvobex.vpn.MeshVpnTest.awaitBroadcast;
import static com.alvobex.vpn.MeshVpnTest.call;
import static com.alvobex.vpn.MeshVpnTest.startNext;
import static com.alvobex.vpn.MeshVpnTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVpnService;

/** Jobs 27-32: MeshExitHostApi through the engine's messenger, AlvobexExitService as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class MeshExitTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** startExit, then the service the app started; returns the node's EXIT_NODE_STARTED broadcast. */
    private Intent startExit(ServiceController<?>[] service) {
        // service is a one-slot array so the controller can be handed back beside the returned
        // Intent.
        assertTrue(((String) call(activity, "MeshExitHostApi.startExit")).startsWith("{\"state\":\"Starting\""));
        // Clearing recorded broadcasts first means awaitBroadcast can only find this start's
        // EXIT_NODE_STARTED; without it a second startExit in one test would return the previous
        // node's intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        service[0] = startNext(AlvobexExitService.class);
        return awaitBroadcast("com.alvobex.vpn.EXIT_NODE_STARTED");
    }

    private void stopExit(ServiceController<?> service) {
        // null is the sole item of a success reply, since call asserts a one-element list; destroy
        // then runs onDestroy as Android would after the stop request.
        assertEquals(null, call(activity, "MeshExitHostApi.stopExit"));
        assertEquals(AlvobexExitService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void startExitRunsTheNodeAndCountsItsClients() throws Exception {
        ServiceController<?>[] exit = new ServiceController<?>[1];
        Intent started = startExit(exit);
        String nodeId = started.getStringExtra("node_id");
        String endpoint = started.getStringExtra("endpoint_id");
        // node_id must be exactly 64 lowercase hex characters.
        assertTrue(nodeId.matches("[0-9a-f]{64}"));
        DartSide.waitFor(() -> "Exit node running — 0 client(s)".equals(text(2001)));
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Port 0 binds the client to any free loopback port. split(":")[1] takes the text
            // after the first colon, so endpoint must be host:port with a single colon; one 1-byte
            // datagram then makes the node count one client.
            client.send(new DatagramPacket(new byte[]{1}, 1, InetAddress.getLoopbackAddress(), Integer.parseInt(endpoint.split(":")[1])));
        }
        assertTrue(((String) call(activity, "MeshExitHostApi.getExitStatus"))
                .startsWith("{\"state\":\"Running\",\"node_id\":\"" + nodeId + "\",\"endpoint_id\":\"" + endpoint + "\",\"clients\":1"));
        stopExit(exit[0]);
        assertTrue(((String) call(activity, "MeshExitHostApi.getExitStatus")).startsWith("{\"state\":\"Stopped\""));
    }

    @Test
    public void aSecondStartKeepsTheRunningNodeItsWakeLockAndItsNetworkCallback() {
        ServiceController<?>[] exit = new ServiceController<?>[1];
        String endpoint = startExit(exit).getStringExtra("endpoint_id");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // A second start command, flags 0 and startId 2, on the running service; the same latest
        // wake lock and a single network callback show it acquired and registered nothing new.
        exit[0].startCommand(0, 2);
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertEquals(1, shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        assertTrue(((String) call(activity, "MeshExitHostApi.getExitStatus")).contains("\"endpoint_id\":\"" + endpoint + "\""));
        stopExit(exit[0]);
        assertFalse(lock.isHeld());
    }

    @Test
    public void clearExitNodeCacheGivesTheNextStartANewIdentity() {
        ServiceController<?>[] exit = new ServiceController<?>[1];
        String first = startExit(exit).getStringExtra("node_id");
        stopExit(exit[0]);
        assertEquals(null, call(activity, "MeshExitHostApi.clearExitNodeCache"));
        // clearExitNodeCache deletes exit_node_keys under filesDir, and with it gone the next
        // start gets a different node_id.
        assertFalse(new File(activity.getFilesDir(), "exit_node_keys").exists());
        assertNotEquals(first, startExit(exit).getStringExtra("node_id"));
        stopExit(exit[0]);
    }

    @Test
    public void meshVpnComingUpWhileTheExitNodeRunsProtectsItsSockets() {
        ServiceController<?>[] exit = new ServiceController<?>[1];
        startExit(exit);
        // null as prepare's result means consent is already granted, so connect goes ahead without
        // a consent screen.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(null, call(activity, "MeshVpnHostApi.connect", MeshVpnTest.HOPS));
        ServiceController<AlvobexVpnService> vpn = startNext(AlvobexVpnService.class);
        awaitBroadcast(AlvobexVpnService.ACTION_TUN_READY);
        DartSide.waitFor(() -> ShadowLog.getLogsForTag("AcmeSecure/ExitService").stream()
                .anyMatch(l -> l.msg.matches("ACTION_TUN_READY: protected [1-9]\\d* exit socket FD\\(s\\)")));
        stopExit(exit[0]);
        call(activity, "MeshVpnHostApi.disconnect");
        vpn.destroy();
    }

    @Test
    public void getNatTypeForwardsTheCoresAnswer() {
        // Passes only if the core gives the same answer to two calls, this direct one and the one
        // behind the channel.
        assertEquals(JniNodeCore.detectNatType(), call(activity, "MeshExitHostApi.getNatType"));
    }

    @Test
    public void startExitWithoutAnyContextRepliesWithTheErrorState() {
        List<Object> reply = new ArrayList<>();
        // A MeshVpnMethodHandler never attached to an engine has no context; the kind-0 reply is
        // read as startExit's, and reply is read right after onMessage, so the answer must come
        // back synchronously.
        new MeshExitCallHandler(new MeshVpnMethodHandler(), 0).onMessage(null, r -> reply.addAll((List<?>) r));
        assertTrue(((String) reply.get(0)).startsWith("{\"state\":\"Error: no context\""));
    }

    @Test
    public void parseJsonFieldReadsAPresentValueAndGivesEmptyOtherwise() {
        AlvobexExitService service = new AlvobexExitService();
        assertEquals("abc", service.parseJsonField("{\"x\":1,\"node_id\":\"abc\"}", "node_id"));
        // An absent field and an empty value both give "", so callers cannot tell them apart;
        // "abc" under another key such as x is not taken.
        assertEquals("", service.parseJsonField("{\"x\":\"abc\"}", "node_id"));
        assertEquals("", service.parseJsonField("{\"node_id\":\"\"}", "node_id"));
    }
}

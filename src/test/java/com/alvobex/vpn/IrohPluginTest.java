/*
 * Drives the IrohApi channel as Dart would, against a new MainActivity per test, since JUnit
 * builds a new test instance per method. Success replies are one-element lists and errors
 * three-element ones, and the second test checks an error leaves the channel usable.
 */
package com.alvobex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IrohPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final VpnApiPigeonCodec codec = new VpnApiPigeonCodec();

    @Test
    public void irohConnectThenDisconnectReplyWithHandleAndNull() {
        List<Object> connected = DartSide.call(activity, "IrohApi.irohConnect", codec, Arrays.asList("peer-node-id", 5000L));
        assertEquals(1, connected.size());
        long handle = (Long) connected.get(0);
        assertTrue(handle > 0);
        List<Object> disconnected = DartSide.call(activity, "IrohApi.irohDisconnect", codec, Collections.singletonList(handle));
        // A one-element list holding null is a success with no result, unlike the empty list
        // DartSide returns for a null reply.
        assertEquals(Collections.singletonList(null), disconnected);
    }

    @Test
    public void errorsComeBackAsErrorRepliesAndTheNextCallStillWorks() {
        List<Object> unknown = DartSide.call(activity, "IrohApi.irohDisconnect", codec, Collections.singletonList(987654L));
        // An error reply carries three items with the code first; a handle that no connect
        // returned, such as 987654, gets code "Exception".
        assertEquals(3, unknown.size());
        assertEquals("Exception", unknown.get(0));
        List<Object> empty = DartSide.call(activity, "IrohApi.irohConnect", codec, Arrays.asList("", 5000L));
        assertEquals(3, empty.size());
        List<Object> next = DartSide.call(activity, "IrohApi.irohConnect", codec, Arrays.asList("peer-node-id", 5000L));
        assertTrue((Long) next.get(0) > 0);
    }
}

/*
 * Tests VpnApiPigeonCodec and VpnApiPigeonUtils directly, with no activity: every custom type
 * round-trips under its own tag, an unknown raw TunnelState decodes to null, and deepEquals
 * compares arrays, lists and maps by content.
 */
package com.alvobex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PigeonLayerTest {
    private final VpnApiPigeonCodec codec = new VpnApiPigeonCodec();

    @Test
    public void everyCustomTypeSurvivesARoundTripUnderItsTag() {
        // Array order is tag order: values[i] must encode with tag 129 + i, so PqcEncapResult, the
        // eighth, expects 136.
        Object[] values = {
                TunnelState.CONNECTED,
                new VpnConfig("priv", "10.0.0.2/32", "pub", "peer.example:51820", "0.0.0.0/0", 0L, 25L, null, 1420L, null, true),
                new TunnelStats(1L, 2L, 3L, "pub"),
                new TunnelResult(false, "bad config"),
                new WireGuardKeyPair("priv", "pub"),
                new PqcKeypairs("a", "b", "c", "d"),
                new PqcPskResult("psk"),
                new PqcEncapResult("ct", "key"),
        };
        for (int i = 0; i < values.length; i++) {
            ByteBuffer encoded = codec.encodeMessage(values[i]);
            // The mask turns the signed byte into 0 to 255; without it tag 129 would read as -127.
            assertEquals(129 + i, encoded.get(0) & 0xff);
            // Equality after decoding needs these types to compare by value, not identity.
            assertEquals(values[i], codec.decodeMessage(encoded));
        }
    }

    @Test
    public void unknownRawTunnelStateDecodesToNull() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(10).order(ByteOrder.nativeOrder());
        // The bytes are tag 129, which the round-trip test ties to TunnelState, then a 4 and the
        // long 99 in native order; 1 + 1 + 8 fill the 10 allocated and flip makes them the whole
        // message. 99 names no state, so decoding yields null.
        buffer.put((byte) 129).put((byte) 4).putLong(99L).flip();
        assertNull(codec.decodeMessage(buffer));
    }

    @Test
    public void deepEqualsComparesArraysListsAndMapsByContent() {
        assertTrue(VpnApiPigeonUtils.deepEquals(new byte[]{1, 2}, new byte[]{1, 2}));
        assertFalse(VpnApiPigeonUtils.deepEquals(new Object[]{"a"}, new Object[]{"a", "b"}));
        assertFalse(VpnApiPigeonUtils.deepEquals(new Object[]{"a", "b"}, new Object[]{"a", "c"}));
        List<Object> nested = Arrays.asList("a", new long[]{1L});
        // Arrays nested in lists compare by content too; a shorter list or a different element
        // gives false.
        assertTrue(VpnApiPigeonUtils.deepEquals(nested, Arrays.asList("a", new long[]{1L})));
        assertFalse(VpnApiPigeonUtils.deepEquals(nested, Arrays.asList("a")));
        assertFalse(VpnApiPigeonUtils.deepEquals(nested, Arrays.asList("a", new long[]{2L})));
        assertTrue(VpnApiPigeonUtils.deepEquals(Map.of("k", new int[]{1}), Map.of("k", new int[]{1})));
        // Maps must match in key count and in keys, not only in shared values.
        assertFalse(VpnApiPigeonUtils.deepEquals(Map.of("k", 1), Map.of("k", 1, "j", 2)));
        assertFalse(VpnApiPigeonUtils.deepEquals(Map.of("k", 1), Map.of("j", 1)));
    }
}

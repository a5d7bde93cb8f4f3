/*
 * Builds MainActivity under Robolectric, then makes five Dart-style calls through DartSide and
 * prints each reply; it asserts nothing, so only a thrown exception or a timeout fails it. The
 * keypairs from the second call feed the kyberEncapsulate call.
 */
package com.alvobex.vpn;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity and plays the Dart side, sending one channel message to each
 * plugin through the engine's messenger and printing the decoded replies.
 * Run with: mvn test -Dtest=DartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DartExample {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VpnApiPigeonCodec codec = new VpnApiPigeonCodec();
        print("WireGuardApi.generateKeyPair", DartSide.call(activity, "WireGuardApi.generateKeyPair", codec, null));
        List<Object> keypairs = DartSide.call(activity, "PqcApi.generateKeypairs", codec, null);
        print("PqcApi.generateKeypairs", keypairs);
        // A successful Pigeon reply is a one-element list holding the result, so element 0 is the
        // PqcKeypairs.
        PqcKeypairs keys = (PqcKeypairs) keypairs.get(0);
        print("PqcApi.kyberEncapsulate", DartSide.call(activity, "PqcApi.kyberEncapsulate", codec, List.of(keys.getKyberPublicKey())));
        print("IrohApi.irohConnect", DartSide.call(activity, "IrohApi.irohConnect", codec, Arrays.asList("example-peer", 5000L)));
        print("MeshVpnHostApi.getStatus", DartSide.call(activity, "MeshVpnHostApi.getStatus", new CodecProvider(0), null));
    }

    private static void print(String channel, List<Object> reply) {
        String text = String.valueOf(reply);
        // Replies longer than 300 characters are cut to their first 300 plus an ellipsis, so long
        // key strings stay readable.
        System.out.println(channel + " -> " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
    }
}

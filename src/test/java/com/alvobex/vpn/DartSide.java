/*
 * Stands in for the Dart side of Pigeon channels: call sends on a named channel and idles the main
 * looper until the reply arrives, listen installs a handler that records incoming messages, and
 * waitFor is the shared polling loop. Both build names from the same prefix, so apiMethod takes
 * the form "IrohApi.irohConnect".
 */
package com.alvobex.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Plays the Dart side: sends Pigeon messages through the engine's messenger and waits for replies. */
final class DartSide {
    private DartSide() {
    }

    /** Sends args on dev.flutter.pigeon.npq_vpn.{apiMethod} and returns the decoded reply list. */
    @SuppressWarnings("unchecked")
    static List<Object> call(FlutterActivity activity, String apiMethod, MessageCodec<Object> codec, Object args) {
        AtomicReference<Object> reply = new AtomicReference<>();
        new BasicMessageChannel<>(activity.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon.npq_vpn." + apiMethod, codec, null)
                .send(args, value -> reply.set(value == null ? List.of() : value));
        waitFor(() -> reply.get() != null);
        return (List<Object>) reply.get();
    }

    /** Collects every message the app sends to Dart on dev.flutter.pigeon.npq_vpn.{apiMethod}. */
    static List<Object> listen(FlutterActivity activity, String apiMethod, MessageCodec<Object> codec) {
        List<Object> received = new CopyOnWriteArrayList<>();
        new BasicMessageChannel<>(activity.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon.npq_vpn." + apiMethod, codec, null)
                .setMessageHandler((message, reply) -> {
                    received.add(message);
                    // Answers every message with an empty list so the sender's reply callback
                    // always fires.
                    reply.reply(List.of());
                });
        return received;
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        // The condition is checked before idling, so one already true returns at once; each pass
        // runs queued main-looper work, then sleeps 5 ms for work on other threads. Passing the
        // 10,000 ms deadline throws AssertionError to fail the test.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Registers the PqcApi methods on six Flutter BasicMessageChannels, one per method, all sharing
 * one lazily made codec. setUp builds each channel from the messenger and a fixed name. It either
 * attaches a PqcChannelHandler with a distinct index from 0 to 5 or, when the handler is null,
 * clears that channel's handler. Calling setUp with null therefore removes the handlers from all
 * six channel names.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class PqcMessageChannels {
    public static final PqcMessageChannels INSTANCE = new PqcMessageChannels();
    /**
     * lazy builds the codec once on first access, under Kotlin's default synchronized mode, so
     * every channel and every later setUp gets the same instance.
     */
    public static final Lazy messageCodec = LazyKt.lazy(new CodecFactory(1));

    public static MessageCodec getMessageCodec() {
        return (MessageCodec) messageCodec.getValue();
    }

    public static void setUp(PqcMessageChannels pqcMessageChannels, BinaryMessenger binaryMessenger, PqcMethodHandler pqcMethodHandler) {
        // getClass here only makes a null receiver throw NullPointerException; it has no other
        // effect.
        pqcMessageChannels.getClass();
        // Fails at once on a null messenger, before any channel is made.
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // Channel name suffix; empty for the default channel set.
        String suffix = "";
        // This test is always false, so suffix stays empty and channel names carry no suffix.
        if ("".length() > 0) {
            suffix = ".".concat("");
        }
        // Names are the prefix plus method plus suffix, for example
        // dev.flutter.pigeon.npq_vpn.PqcApi.signMessage; every channel takes its codec from
        // getMessageCodec.
        BasicMessageChannel basicMessageChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.generateKeypairs" + suffix, getMessageCodec(), null);
        // Index 0 goes with generateKeypairs; each following channel passes the next index, up to
        // 5 for aesGcmWrap. Changing a channel's index changes which method it reaches.
        if (pqcMethodHandler != null) {
            basicMessageChannel.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 0));
        } else {
            // Setting a null handler on a channel name unregisters whatever handler an earlier
            // setUp left on that name in the messenger.
            basicMessageChannel.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel2 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.signMessage" + suffix, getMessageCodec(), null);
        // Same pattern as above, with index 1 for signMessage.
        if (pqcMethodHandler != null) {
            basicMessageChannel2.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 1));
        } else {
            basicMessageChannel2.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel3 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.verifySignature" + suffix, getMessageCodec(), null);
        // Index 2 for verifySignature; null again clears the channel.
        if (pqcMethodHandler != null) {
            basicMessageChannel3.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 2));
        } else {
            basicMessageChannel3.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel4 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.decapsulateAndDerivePsk" + suffix, getMessageCodec(), null);
        // Index 3 for decapsulateAndDerivePsk.
        if (pqcMethodHandler != null) {
            basicMessageChannel4.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 3));
        } else {
            basicMessageChannel4.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel5 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.kyberEncapsulate" + suffix, getMessageCodec(), null);
        // Index 4 for kyberEncapsulate.
        if (pqcMethodHandler != null) {
            basicMessageChannel5.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 4));
        } else {
            basicMessageChannel5.setMessageHandler(null);
        }
        BasicMessageChannel basicMessageChannel6 = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.npq_vpn.PqcApi.aesGcmWrap" + suffix, getMessageCodec(), null);
        // Index 5 for aesGcmWrap, the last of the six channels.
        if (pqcMethodHandler != null) {
            basicMessageChannel6.setMessageHandler(new PqcChannelHandler(pqcMethodHandler, 5));
        } else {
            basicMessageChannel6.setMessageHandler(null);
        }
    }
}

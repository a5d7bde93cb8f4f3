/*
 * Receives a decoded PqcApi channel message, picks one api method by kind, and passes it the
 * positional string arguments plus a WrapResultHandler that owns the Flutter reply. onMessage
 * never replies itself, so the Dart call stays open until the api completes that handler.
 */
package com.alvobex.vpn;

import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * One handler per PqcApi channel. The kind follows PqcMessageChannels' registration order: 0
 * generateKeypairs, 1 signMessage, 2 verifySignature, 3 decapsulateAndDerivePsk, 4
 * kyberEncapsulate, anything else aesGcmWrap. The api answers later through a WrapResultHandler
 * whose callId matches the result type.
 */
public final class PqcChannelHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final PqcApi api;
    public final int kind;

    public PqcChannelHandler(PqcApi api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        // The codec hands over the argument list; kind 0 reads nothing from it, so only there may
        // the message be null. A missing or non-string argument throws out of onMessage before any
        // api call.
        List<?> args = (List<?>) message;
        switch (this.kind) {
            case 0:
                api.generateKeypairs(new WrapResultHandler<PqcKeypairs>(reply, 3));
                return;
            case 1:
                api.signMessage((String) args.get(0), (String) args.get(1), new WrapResultHandler<String>(reply, 4));
                return;
            case 2:
                api.verifySignature((String) args.get(0), (String) args.get(1), (String) args.get(2), new WrapResultHandler<Boolean>(reply, 5));
                return;
            case 3:
                api.decapsulateAndDerivePsk((String) args.get(0), (String) args.get(1), new WrapResultHandler<PqcPskResult>(reply, 2));
                return;
            case 4:
                api.kyberEncapsulate((String) args.get(0), new WrapResultHandler<PqcEncapResult>(reply, 7));
                return;
            default:
                api.aesGcmWrap((String) args.get(0), (String) args.get(1), new WrapResultHandler<String>(reply, 6));
        }
    }
}

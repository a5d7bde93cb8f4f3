/*
 * Finishes one pigeon call by turning its raw outcome into a single wrapped reply to Dart. The
 * constructor fixes the reply and a callId. invoke then picks the case for that id, checks the
 * outcome with exceptionOrNull and sends either wrapError or wrapResult, with the payload cast to
 * that call's type. The static exceptionOrNull is also used directly by the Iroh continuations,
 * which read the reply field and reply themselves.
 */
package com.alvobex.vpn;

import kotlin.jvm.functions.Function1;
import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.Result;
import kotlin.Unit;

/**
 * Turns a completed call's outcome into exactly one reply.reply call. Every branch replies once,
 * whether the call failed or succeeded.
 */
public final class WrapResultHandler<T> implements Function1<Object, Object> {
    // Selects which pigeon call's result type is sent back through the reply.
    public final int callId;
    /**
     * Read directly by the Iroh continuations, which reply on it without going through invoke.
     */
    public final BasicMessageChannel.Reply<Object> reply;

    /**
     * callId is not checked: any value is accepted, and values outside 0 to 11 go to the default
     * case.
     */
    public WrapResultHandler(BasicMessageChannel.Reply<Object> reply, int callId) {
        this.callId = callId;
        this.reply = reply;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        // The argument is the raw result: the success value, or a Result.Failure from
        // ResultKt.createFailure.
        switch (this.callId) {
            case 0: {
                // A non-null throwable from exceptionOrNull(result) marks failure, and the success
                // payload is then never read.
                Throwable error = exceptionOrNull(result);
                // Copied to a local before branching; both branches reply on this same object.
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // A Result.Failure payload is sent as null instead of being cast. Any other payload
                    // that is not a Long would still throw ClassCastException here.
                    Long handle = (Long) (result instanceof Result.Failure ? null : result);
                    // e.g. a Long outcome of 42 is sent as wrapResult(42).
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(handle));
                }
                // Every branch returns the same Unit.INSTANCE, so the reply is the only output that
                // differs by case.
                return Unit.INSTANCE;
            }
            case 1: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // Success here carries no payload, so the reply holds null whatever result
                    // contains.
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(null));
                }
                return Unit.INSTANCE;
            }
            // The payload is cast to PqcPskResult; a value of another type throws
            // ClassCastException before any reply is sent.
            case 2: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // e.g. an outcome made by createFailure around an IllegalStateException goes
                    // to wrapError, and this cast is never evaluated.
                    PqcPskResult pqcPskResult = (PqcPskResult) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcPskResult));
                }
                return Unit.INSTANCE;
            }
            // The payload is cast to PqcKeypairs; a null payload passes the cast and is sent as
            // wrapResult(null).
            case 3: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    PqcKeypairs pqcKeypairs = (PqcKeypairs) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcKeypairs));
                }
                return Unit.INSTANCE;
            }
            // The payload is cast to String, so callIds 4 and 6 behave alike; e.g. an outcome
            // "abc" is sent as wrapResult("abc").
            case 4: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    String signature = (String) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(signature));
                }
                return Unit.INSTANCE;
            }
            // Boolean payload, as in cases 8 and 11; an outcome of true goes out as
            // wrapResult(true).
            case 5: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // Boolean.TRUE and Boolean.FALSE both take this branch; only a Result.Failure
                    // outcome takes the error branch.
                    Boolean bool = (Boolean) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return Unit.INSTANCE;
            }
            // String payload, handled the same way as case 4.
            case 6: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    String wrapped = (String) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(wrapped));
                }
                return Unit.INSTANCE;
            }
            // The payload is cast to PqcEncapResult; a failure outcome skips the cast and sends
            // its exception through wrapError.
            case 7: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // A null payload passes the cast, so a call that completes with null replies
                    // wrapResult(null) rather than an error.
                    PqcEncapResult pqcEncapResult = (PqcEncapResult) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcEncapResult));
                }
                return Unit.INSTANCE;
            }
            // Boolean payload again; the three Boolean cases differ only in which callId the
            // handler was built with.
            case 8: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Boolean bool = (Boolean) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return Unit.INSTANCE;
            }
            // The payload is cast to WireGuardKeyPair and passed to wrapResult unchanged.
            case 9: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // e.g. a WireGuardKeyPair outcome is forwarded as it is; the cast checks the
                    // type only and makes no copy.
                    WireGuardKeyPair wireGuardKeyPair = (WireGuardKeyPair) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(wireGuardKeyPair));
                }
                return Unit.INSTANCE;
            }
            // TunnelResult payload, handled the same way as the default case below.
            case 10: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    TunnelResult tunnelResult = (TunnelResult) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(tunnelResult));
                }
                return Unit.INSTANCE;
            }
            // Boolean payload, the last numbered case.
            case 11: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Boolean bool = (Boolean) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return Unit.INSTANCE;
            }
            // Every callId other than 0 to 11, negative ones included, lands here and is sent as a
            // TunnelResult, exactly like case 10.
            default: {
                Throwable error = exceptionOrNull(result);
                BasicMessageChannel.Reply reply = this.reply;
                if (error != null) {
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // A payload that is not a TunnelResult, such as a Boolean sent with an unknown
                    // callId, throws ClassCastException before replying.
                    TunnelResult tunnelResult = (TunnelResult) (result instanceof Result.Failure ? null : result);
                    reply.reply(VpnApiPigeonUtils.INSTANCE.wrapResult(tunnelResult));
                }
                return Unit.INSTANCE;
            }
        }
    }

    /** The exception of a raw result that holds a Result.Failure, else null (kotlin.Result's exceptionOrNull). */
    static Throwable exceptionOrNull(Object result) {
        // Only a Result.Failure yields a throwable; any other object, null included, gives null,
        // so success values such as a Long handle or Unit always read as no error.
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}

package com.alvobex.vpn;

import kotlin.jvm.functions.Function1;

/**
 * Turns a completed call's outcome into exactly one reply.b call. Every branch replies once,
 * whether the call failed or succeeded.
 */
public final class WrapResultHandler implements Function1 {
    // Selects which pigeon call's result type is sent back through the reply.
    public final int callId;
    public final l2.h_2 reply;

    /**
     * callId is never range-checked. Any value outside 0 to 11 falls to the default branch and is
     * handled as a TunnelResult.
     */
    public WrapResultHandler(l2.h_2 reply, int callId) {
        this.callId = callId;
        this.reply = reply;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a z2.e_2. Anything else throws ClassCastException before any reply
        // is sent.
        z2.e_2 result = (z2.e_2) obj;
        switch (this.callId) {
            case 0: {
                // A non-null throwable from z2.e_2.a(result.n) marks failure, and the success
                // payload is then never read.
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    // A z2.d_2 payload is sent as null instead of being cast. Any other payload
                    // that is not a Long would still throw ClassCastException here.
                    Long l = (Long) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(l));
                }
                // Every branch returns the same z2.h_2.a, so the reply is the only output that
                // differs by case.
                return z2.h_2.a;
            }
            case 1: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    // Success here carries no payload, so the reply holds null whatever result.n
                    // contains.
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(null));
                }
                return z2.h_2.a;
            }
            case 2: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    PqcPskResult pqcPskResult = (PqcPskResult) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcPskResult));
                }
                return z2.h_2.a;
            }
            case 3: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    PqcKeypairs pqcKeypairs = (PqcKeypairs) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcKeypairs));
                }
                return z2.h_2.a;
            }
            case 4: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    // Ids 4 and 6 both expect a String, and 5, 8 and 11 a Boolean. If the id given
                    // at construction does not match the real payload type, this fails only at
                    // runtime, in the cast.
                    String str = (String) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(str));
                }
                return z2.h_2.a;
            }
            case 5: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    Boolean bool = (Boolean) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return z2.h_2.a;
            }
            case 6: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    String str = (String) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(str));
                }
                return z2.h_2.a;
            }
            case 7: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    PqcEncapResult pqcEncapResult = (PqcEncapResult) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(pqcEncapResult));
                }
                return z2.h_2.a;
            }
            case 8: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    Boolean bool = (Boolean) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return z2.h_2.a;
            }
            case 9: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    WireGuardKeyPair wireGuardKeyPair = (WireGuardKeyPair) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(wireGuardKeyPair));
                }
                return z2.h_2.a;
            }
            case 10: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    TunnelResult tunnelResult = (TunnelResult) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(tunnelResult));
                }
                return z2.h_2.a;
            }
            case 11: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    Boolean bool = (Boolean) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(bool));
                }
                return z2.h_2.a;
            }
            // This branch duplicates case 10. An unknown callId therefore does not throw by
            // itself, but a payload that is not a TunnelResult still would.
            default: {
                Throwable error = z2.e_2.a(result.n);
                l2.h_2 reply = this.reply;
                if (error != null) {
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapError(error));
                } else {
                    Object value = result.n;
                    TunnelResult tunnelResult = (TunnelResult) (value instanceof z2.d_2 ? null : value);
                    reply.b(VpnApiPigeonUtils.INSTANCE.wrapResult(tunnelResult));
                }
                return z2.h_2.a;
            }
        }
    }
}

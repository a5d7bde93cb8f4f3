package com.alvobex.vpn;

import kotlin.jvm.functions.Function1;

/**
 * Each method reports its outcome through the trailing Function1 instead of a return value.
 */
public interface PqcApi {
    public static final PqcMessageChannels Companion = PqcMessageChannels.INSTANCE;

    void aesGcmWrap(String str, String str2, Function1 function1);

    void decapsulateAndDerivePsk(String str, String str2, Function1 function1);

    void generateKeypairs(Function1 function1);

    void kyberEncapsulate(String str, Function1 function1);

    void signMessage(String str, String str2, Function1 function1);

    void verifySignature(String str, String str2, String str3, Function1 function1);
}

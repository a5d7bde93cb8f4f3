/*
 * Immutable pair of Base64 strings, a ciphertext and a wrapping key, compared by value.
 */
package com.alvobex.vpn;

import kotlin.collections.CollectionsKt;

public final class PqcEncapResult {
    public final String ciphertextBase64;
    public final String wrappingKeyBase64;

    public PqcEncapResult(String ciphertextBase64, String wrappingKeyBase64) {
        this.ciphertextBase64 = ciphertextBase64;
        this.wrappingKeyBase64 = wrappingKeyBase64;
    }

    @Override
    public final boolean equals(Object obj) {
        // The instanceof test runs first, so null and objects of other types are unequal even
        // before the identity check.
        if (!(obj instanceof PqcEncapResult)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // Both fields are compared as two-element lists in the same order that hashCode uses, so
        // equal objects get equal hashes. Null fields are allowed.
        return VpnApiPigeonUtils.deepEquals(CollectionsKt.listOf(new String[]{this.ciphertextBase64, this.wrappingKeyBase64}), CollectionsKt.listOf(new String[]{((PqcEncapResult) obj).ciphertextBase64, ((PqcEncapResult) obj).wrappingKeyBase64}));
    }

    @Override
    public final int hashCode() {
        return CollectionsKt.listOf(new String[]{this.ciphertextBase64, this.wrappingKeyBase64}).hashCode();
    }

    @Override
    public final String toString() {
        // toString prints both values in full, the wrapping key included.
        return "PqcEncapResult(ciphertextBase64=" + this.ciphertextBase64 + ", wrappingKeyBase64=" + this.wrappingKeyBase64 + ")";
    }
}

/*
 * Adds only a public kind field to StandardMessageCodec; encoding and decoding stay the base
 * class's whatever kind holds.
 */
package com.alvobex.vpn;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The codec of MeshVpnHostApi, MeshExitHostApi and MeshVpnFlutterApi, whose messages carry only
 * standard values.
 */
public final class CodecProvider extends StandardMessageCodec {
    public final int kind;

    public CodecProvider(int kind) {
        this.kind = kind;
    }
}

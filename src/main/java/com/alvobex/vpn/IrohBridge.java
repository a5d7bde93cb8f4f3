/*
 * Singleton that holds two native calls and a one-time loader for their libraries. One call
 * connects by peer address with a timeout and returns a handle; the other disconnects by that
 * handle.
 */
package com.alvobex.vpn;

import android.util.Log;

public final class IrohBridge {
    private static boolean loaded;
    public static final IrohBridge INSTANCE = new IrohBridge();

    private IrohBridge() {
    }

    public final native long irohConnect(String peerAddress, long timeoutMs);

    public final native void irohDisconnect(long tunnelHandle);

    /**
     * Synchronized, so concurrent callers do not load twice. If either load fails, the error is
     * logged and rethrown and loaded stays false, so a later call tries again.
     */
    public final synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("iroh_bridge");
            System.loadLibrary("iroh_jni");
            loaded = true;
            Log.i("IrohBridge", "native libraries loaded");
        } catch (UnsatisfiedLinkError e) {
            Log.e("IrohBridge", "failed to load native libraries: " + e.getMessage());
            throw e;
        }
    }
}

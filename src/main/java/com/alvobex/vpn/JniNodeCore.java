/*
 * Singleton of static native entry points into the node_core library. The library is loaded in the
 * static initializer, so a load failure is thrown on the first use of the class. Most calls return
 * a String, getExitSocketFds returns an int array, and disconnect and stopExitNode return nothing.
 */
package com.alvobex.vpn;

public final class JniNodeCore {
    public static final JniNodeCore INSTANCE = new JniNodeCore();

    static {
        System.loadLibrary("node_core");
    }

    private JniNodeCore() {
    }

    public static native String attachTun(int tunFd);

    public static native String circuitInfo();

    public static native String connectQuic(String irohHopsJson);

    public static native String detectNatType();

    public static native void disconnect();

    public static native String exitStatus();

    public static native String getContractStats();

    public static native int[] getExitSocketFds();

    public static native String metricsJson();

    public static native String setAuthToken(String token);

    public static native String startExitNode(String storagePath);

    public static native String status();

    public static native void stopExitNode();
}

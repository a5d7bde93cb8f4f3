package com.alvobex.vpn;

public final class JniNodeCore {
    public static final JniNodeCore INSTANCE = new JniNodeCore();

    static {
        // Runs on first use of the class; if loading fails, the error propagates and later uses
        // fail with NoClassDefFoundError.
        System.loadLibrary("node_core");
    }

    private JniNodeCore() {
    }

    public final native String attachTun(int i);

    public final native String circuitInfo();

    public final native String connectQuic(String str);

    public final native String detectNatType();

    public final native void disconnect();

    public final native String exitStatus();

    public final native int[] getExitSocketFds();

    public final native String metricsJson();

    public final native String setAuthToken(String str);

    public final native String startExitNode(String str);

    public final native String status();

    public final native void stopExitNode();
}

package com.alvobex.vpn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import p.S0_2;

public final class NpqVpnPlugin implements i2.b_2, j2.a_2, MeshExitApiHolder {
    /**
     * Static and volatile so any thread sees the current Flutter API, and sees null after engine
     * detach.
     */
    public static volatile TunnelStateFlutterApi channelApi;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public Activity activity;
    public C2.k_2 scope;

    @Override
    public final void onAttachedToActivity(j2.b_2 activityPluginBinding) {
        N2.h_2.e(activityPluginBinding, "binding");
        S0_2 bindingImpl = (S0_2) activityPluginBinding;
        this.activity = (Activity) bindingImpl.a_3;
        // A new listener is registered on every attach, and onReattachedToActivityForConfigChanges
        // repeats it.
        bindingImpl.a(new ActivityResultListener(1, this));
    }

    @Override
    public final void onAttachedToEngine(i2.a_2 flutterPluginBinding) {
        N2.h_2.e(flutterPluginBinding, "binding");
        this.context = flutterPluginBinding.a;
        WireGuardApiSetup wireGuardApiSetup = MeshExitApiHolder.exitApi;
        m2.f_2 binaryMessenger = flutterPluginBinding.b;
        N2.h_2.d(binaryMessenger, "getBinaryMessenger(...)");
        WireGuardApiSetup.setUp(wireGuardApiSetup, binaryMessenger, this);
        m2.f_2 binaryMessenger2 = flutterPluginBinding.b;
        N2.h_2.d(binaryMessenger2, "getBinaryMessenger(...)");
        // channelApi is set only after the handlers are registered and stays null until then.
        channelApi = new TunnelStateFlutterApi(binaryMessenger2);
    }

    @Override
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // Only the activity is cleared here. The engine-level handlers and channelApi remain in
        // place.
        this.activity = null;
    }

    @Override
    public final void onDetachedFromEngine(i2.a_2 flutterPluginBinding) {
        N2.h_2.e(flutterPluginBinding, "binding");
        WireGuardApiSetup wireGuardApiSetup = MeshExitApiHolder.exitApi;
        m2.f_2 binaryMessenger = flutterPluginBinding.b;
        N2.h_2.d(binaryMessenger, "getBinaryMessenger(...)");
        // Passing a null plugin unregisters all seven WireGuard handlers. channelApi is cleared
        // after that.
        WireGuardApiSetup.setUp(wireGuardApiSetup, binaryMessenger, null);
        channelApi = null;
        this.context = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(j2.b_2 activityPluginBinding) {
        N2.h_2.e(activityPluginBinding, "binding");
        onAttachedToActivity(activityPluginBinding);
    }
}

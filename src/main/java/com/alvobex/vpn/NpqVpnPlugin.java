/*
 * Flutter plugin for the WireGuard pigeon API that tracks the engine and the current activity. On
 * engine attach it stores the application context, registers the seven WireGuardApi handlers with
 * itself as target and puts a TunnelStateFlutterApi on the same messenger into the static
 * channelApi. Engine detach clears all three. Activity attach stores the activity and adds a
 * result listener, both detach paths clear the activity, and reattach repeats attach.
 */
package com.alvobex.vpn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class NpqVpnPlugin implements FlutterPlugin, ActivityAware, WireGuardApi {
    /**
     * Static and volatile so other threads see the latest value; it is null before the first
     * engine attach and after detach, so readers must handle null.
     */
    public static volatile TunnelStateFlutterApi channelApi;
    public static final NpqVpnPluginCompanion Companion = new NpqVpnPluginCompanion();
    /**
     * Bound to the main looper, so work posted to it runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public Activity activity;
    public Continuation permissionContinuation;

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        this.activity = activityPluginBinding.getActivity();
        // Added on every attach, reattach included; the listener gets this plugin as its target.
        activityPluginBinding.addActivityResultListener(new PermissionResultListener(1, this));
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        // The application context is kept rather than the activity, so it stays valid when the
        // activity changes.
        this.context = flutterPluginBinding.getApplicationContext();
        WireGuardApiSetup wireGuardApiSetup = WireGuardApi.exitApi;
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        WireGuardApiSetup.setUp(wireGuardApiSetup, binaryMessenger, this);
        BinaryMessenger flutterApiMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(flutterApiMessenger, "getBinaryMessenger(...)");
        channelApi = new TunnelStateFlutterApi(flutterApiMessenger);
    }

    @Override
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // Configuration changes clear the activity too; reattach sets it again.
        this.activity = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        WireGuardApiSetup wireGuardApiSetup = WireGuardApi.exitApi;
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        WireGuardApiSetup.setUp(wireGuardApiSetup, binaryMessenger, null);
        channelApi = null;
        this.context = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        onAttachedToActivity(activityPluginBinding);
    }
}

/*
 * Flutter plugin that holds the Android contexts used by the mesh VPN and exit-node calls.
 * onAttachedToEngine stores the application context, registers both Pigeon host APIs with this
 * object as handler, and creates the Dart-facing API. onDetachedFromEngine unregisters them and
 * drops those references. The activity field follows attach, detach and configuration changes, and
 * both operations here prefer it over the application context.
 */
package com.alvobex.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Iterator;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MeshVpnMethodHandler implements FlutterPlugin, ActivityAware, MeshVpnApi, MeshExitApi {
    /**
     * Set while an activity is attached and null otherwise, including during a configuration
     * change.
     */
    public Activity activity;
    /**
     * Set between engine attach and detach; used as the fallback when no activity is attached.
     */
    public Context appContext;
    /**
     * Null before engine attach and after detach; the permission listener skips the Dart callback
     * while it is null.
     */
    public MeshVpnFlutterApi flutterApi;

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.activity = binding.getActivity();
        // Each activity attach registers a listener that forwards the VPN permission result for
        // request code 200 to Dart.
        binding.addActivityResultListener(new PermissionResultListener(0, this));
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.appContext = binding.getApplicationContext();
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        MeshVpnHostApi.setUp(MeshVpnApi.vpnHostApi, binaryMessenger, this);
        MeshExitHostApi.setUp(MeshExitApi.hostApi, binaryMessenger, this);
        // Created after the channels are registered, so a permission result that arrives earlier
        // sends nothing to Dart.
        this.flutterApi = new MeshVpnFlutterApi(binaryMessenger);
        Log.i("AlvobexVPN/MeshHandler", "MeshVpnMethodHandler attached — Pigeon channels registered");
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        this.activity = null;
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        // Passing null clears every handler on both channel sets.
        MeshVpnHostApi.setUp(MeshVpnApi.vpnHostApi, binaryMessenger, null);
        MeshExitHostApi.setUp(MeshExitApi.hostApi, binaryMessenger, null);
        this.flutterApi = null;
        this.appContext = null;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Reattachment repeats the normal attach, which restores the activity and adds another
        // result listener.
        onAttachedToActivity(binding);
    }

    public final void clearExitNodeCache() {
        Context context = this.activity;
        // With no context there is no files directory to clear, so the call returns without
        // logging.
        if (context == null && (context = this.appContext) == null) {
            return;
        }
        // Deletes the key directory recursively, children before their parents.
        boolean allDeleted = true;
        Iterator iterator = FilesKt.walkBottomUp(new File(context.getFilesDir(), "exit_node_keys")).iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            // A file counts as removed when delete succeeds or it no longer exists, and the walk
            // keeps going after a failure.
            allDeleted = (file.delete() || !file.exists()) && allDeleted;
        }
        Log.i("AlvobexVPN/MeshHandler", "clearExitNodeCache() → wiped exit_node_keys");
    }

    public final void connect(String exitHopsJson) {
        Context context = this.activity;
        if (context == null && (context = this.appContext) == null) {
            Log.e("AlvobexVPN/MeshHandler", "connect: no context available");
            return;
        }
        // Only the first 80 characters of the hops JSON are logged; take returns the whole string
        // when it is shorter.
        Log.i("AlvobexVPN/MeshHandler", "connect() → starting AlvobexVpnService (hops=" + StringsKt.take(exitHopsJson, 80) + "…)");
        // The full JSON is passed to the service in the iroh_hops_json extra.
        Intent intent = new Intent(context, AlvobexVpnService.class).putExtra("iroh_hops_json", exitHopsJson);
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}

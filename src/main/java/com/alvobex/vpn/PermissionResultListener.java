/*
 * Routes activity results for two owners, chosen by kind. Each branch handles only its own request
 * code, 200 for kind 0 and 1001 otherwise. It returns true to consume that result and false for
 * any other code, so further listeners can see it.
 */
package com.alvobex.vpn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.PluginRegistry;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

/**
 * Kind 0 forwards the VPN permission result for MeshVpnMethodHandler. Any other kind resumes the
 * continuation held by NpqVpnPlugin.
 */
public final class PermissionResultListener implements PluginRegistry.ActivityResultListener {
    public final int kind;
    /**
     * A MeshVpnMethodHandler for kind 0 and an NpqVpnPlugin for any other kind; the cast fails if
     * this pairing is wrong.
     */
    public final Object target;

    public PermissionResultListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (this.kind) {
            case 0:
                if (requestCode != 200) {
                    return false;
                }
                // Only Activity.RESULT_OK counts as granted; any other result, including a cancel,
                // counts as denied.
                boolean granted = resultCode == Activity.RESULT_OK;
                Log.i("AlvobexVPN/MeshHandler", "VPN permission result → granted=" + granted);
                MeshVpnFlutterApi meshVpnFlutterApi = ((MeshVpnMethodHandler) this.target).flutterApi;
                // Without the Dart-facing API the result is still consumed, but nothing is sent.
                if (meshVpnFlutterApi != null) {
                    MappingFunction callback = new MappingFunction(0);
                    String suffix = meshVpnFlutterApi.messageChannelSuffix;
                    String channelName = "dev.flutter.pigeon.npq_vpn.MeshVpnFlutterApi.onVpnPermissionResult"
                            + (suffix.length() > 0 ? ".".concat(suffix) : "");
                    // The reply goes to ConnectionReplyHandler with MappingFunction(0) as
                    // callback, which ignores its argument and returns Unit.
                    new BasicMessageChannel(meshVpnFlutterApi.binaryMessenger, channelName, (MessageCodec) MeshVpnFlutterApi.codec.getValue(), null)
                            .send(CollectionsKt.listOf(Boolean.valueOf(granted)), new ConnectionReplyHandler(callback, channelName, 3));
                }
                return true;
            default:
                NpqVpnPlugin plugin = (NpqVpnPlugin) this.target;
                if (requestCode != 1001) {
                    return false;
                }
                Continuation continuation = plugin.permissionContinuation;
                // Resumes the suspended caller with true only for RESULT_OK.
                if (continuation != null) {
                    continuation.resumeWith(Boolean.valueOf(resultCode == Activity.RESULT_OK));
                }
                // Cleared after use, so a later result with code 1001 finds no continuation and
                // cannot resume it a second time.
                plugin.permissionContinuation = null;
                return true;
        }
    }
}

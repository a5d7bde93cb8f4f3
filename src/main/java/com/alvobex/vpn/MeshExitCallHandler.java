/*
 * Answers Dart calls on the exit-node channels registered by MeshExitHostApi.setUp, with kind
 * choosing the operation: 0 starts the exit service, 1 stops it, 2 reads the native exit status, 3
 * clears the cached exit-node keys, and any other kind reads the NAT type. The incoming message is
 * never read. Every branch replies exactly once with a list: a one-element list on success, or a
 * three-element list of code, message and details for any Throwable, so a failure goes back to
 * Dart instead of being thrown on the channel thread.
 */
package com.alvobex.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.collections.CollectionsKt;

public final class MeshExitCallHandler implements BasicMessageChannel.MessageHandler {
    /**
     * Operation index assigned by MeshExitHostApi.setUp, which must stay in step with the switch
     * in onMessage.
     */
    public final int kind;
    /**
     * Every branch casts this to MeshVpnMethodHandler, so any other implementation raises
     * ClassCastException, which the catch turns into an error reply.
     */
    public final MeshExitApi api;

    public MeshExitCallHandler(MeshExitApi meshExitApi, int kind) {
        this.kind = kind;
        this.api = meshExitApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                List startExitResult;
                MeshExitApi api = this.api;
                try {
                    MeshVpnMethodHandler handler = (MeshVpnMethodHandler) api;
                    Context context = handler.activity;
                    String stateJson;
                    // The activity is preferred and the application context is the fallback; with
                    // neither, the call still succeeds but returns an error-state JSON string
                    // rather than an error list.
                    if (context == null && (context = handler.appContext) == null) {
                        Log.e("AlvobexVPN/MeshHandler", "startExit: no context available");
                        stateJson = "{\"state\":\"Error: no context\",\"node_id\":\"\",\"endpoint_id\":\"\",\"client_count\":0,\"bytes_up\":0,\"bytes_down\":0}";
                    } else {
                        Log.i("AlvobexVPN/MeshHandler", "startExit() → starting AlvobexExitService");
                        Intent intent = new Intent(context, AlvobexExitService.class);
                        // From API 26 a background start must use startForegroundService, which
                        // obliges the service to promote itself to the foreground shortly
                        // afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        // The reply is sent as soon as the intent is sent, so "Starting" only
                        // means the start was requested, not that the exit node is running.
                        stateJson = "{\"state\":\"Starting\",\"node_id\":\"\",\"endpoint_id\":\"\",\"client_count\":0,\"bytes_up\":0,\"bytes_down\":0}";
                    }
                    startExitResult = CollectionsKt.listOf(stateJson);
                } catch (Throwable exception) {
                    // VpnApiError carries its own code, message and details; any other Throwable
                    // is reported with its simple class name as code, its toString as message, and
                    // its cause plus stack trace as details.
                    if (exception instanceof VpnApiError) {
                        VpnApiError vpnApiError = (VpnApiError) exception;
                        startExitResult = CollectionsKt.listOf(new Object[]{vpnApiError.code, vpnApiError.message, vpnApiError.details});
                    } else {
                        startExitResult = CollectionsKt.listOf(new String[]{exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
                    }
                }
                reply.reply(startExitResult);
                return;
            case 1:
                List stopExitResult;
                MeshExitApi api2 = this.api;
                try {
                    MeshVpnMethodHandler handler2 = (MeshVpnMethodHandler) api2;
                    Context context2 = handler2.activity;
                    // With no context, neither the service stop nor the native stop runs, yet the
                    // reply is still a success.
                    if (context2 != null || (context2 = handler2.appContext) != null) {
                        Log.i("AlvobexVPN/MeshHandler", "stopExit() → stopping AlvobexExitService");
                        context2.stopService(new Intent(context2, AlvobexExitService.class));
                        // The native exit node is stopped only after the service stop has been
                        // requested.
                        JniNodeCore.INSTANCE.stopExitNode();
                    }
                    // A one-element list holding null is the success reply for a call that returns
                    // nothing.
                    stopExitResult = CollectionsKt.listOf((Object) null);
                } catch (Throwable exception2) {
                    if (exception2 instanceof VpnApiError) {
                        VpnApiError vpnApiError2 = (VpnApiError) exception2;
                        stopExitResult = CollectionsKt.listOf(new Object[]{vpnApiError2.code, vpnApiError2.message, vpnApiError2.details});
                    } else {
                        stopExitResult = CollectionsKt.listOf(new String[]{exception2.getClass().getSimpleName(), exception2.toString(), "Cause: " + exception2.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception2)});
                    }
                }
                reply.reply(stopExitResult);
                return;
            case 2:
                List exitStatusResult;
                MeshExitApi api3 = this.api;
                try {
                    ((MeshVpnMethodHandler) api3).getClass();
                    String status = JniNodeCore.INSTANCE.exitStatus();
                    // The status string from the native core is passed to Dart unchanged and also
                    // written to the debug log.
                    Log.d("AlvobexVPN/MeshHandler", "getExitStatus() → " + status);
                    exitStatusResult = CollectionsKt.listOf(status);
                } catch (Throwable exception3) {
                    if (exception3 instanceof VpnApiError) {
                        VpnApiError vpnApiError3 = (VpnApiError) exception3;
                        exitStatusResult = CollectionsKt.listOf(new Object[]{vpnApiError3.code, vpnApiError3.message, vpnApiError3.details});
                    } else {
                        exitStatusResult = CollectionsKt.listOf(new String[]{exception3.getClass().getSimpleName(), exception3.toString(), "Cause: " + exception3.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception3)});
                    }
                }
                reply.reply(exitStatusResult);
                return;
            case 3:
                List clearCacheResult;
                MeshExitApi api4 = this.api;
                try {
                    ((MeshVpnMethodHandler) api4).clearExitNodeCache();
                    clearCacheResult = CollectionsKt.listOf((Object) null);
                } catch (Throwable exception4) {
                    if (exception4 instanceof VpnApiError) {
                        VpnApiError vpnApiError4 = (VpnApiError) exception4;
                        clearCacheResult = CollectionsKt.listOf(new Object[]{vpnApiError4.code, vpnApiError4.message, vpnApiError4.details});
                    } else {
                        clearCacheResult = CollectionsKt.listOf(new String[]{exception4.getClass().getSimpleName(), exception4.toString(), "Cause: " + exception4.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception4)});
                    }
                }
                reply.reply(clearCacheResult);
                return;
            default:
                List natTypeResult;
                MeshExitApi api5 = this.api;
                try {
                    ((MeshVpnMethodHandler) api5).getClass();
                    // This branch runs for every kind above 3, not only 4; the NAT type string
                    // comes straight from the native core.
                    String nat = JniNodeCore.INSTANCE.detectNatType();
                    Log.d("AlvobexVPN/MeshHandler", "getNatType() → " + nat);
                    natTypeResult = CollectionsKt.listOf(nat);
                } catch (Throwable exception5) {
                    if (exception5 instanceof VpnApiError) {
                        VpnApiError vpnApiError5 = (VpnApiError) exception5;
                        natTypeResult = CollectionsKt.listOf(new Object[]{vpnApiError5.code, vpnApiError5.message, vpnApiError5.details});
                    } else {
                        natTypeResult = CollectionsKt.listOf(new String[]{exception5.getClass().getSimpleName(), exception5.toString(), "Cause: " + exception5.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception5)});
                    }
                }
                reply.reply(natTypeResult);
                return;
        }
    }
}

/*
 * Flutter plugin that offers the Iroh connect and disconnect channels only while it is attached to
 * an engine. On attach it passes itself to IrohApiSetup.setUp, which gives both channels handlers.
 * On detach it calls setUp again with null on the same messenger, which clears them.
 */
package com.alvobex.vpn;

import android.util.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.jvm.internal.Intrinsics;

public final class IrohPlugin implements FlutterPlugin, IrohApiHolder {
    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        IrohApiSetup irohApiSetup = IrohApiHolder.api;
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        IrohApiSetup.setUp(irohApiSetup, binaryMessenger, this);
        Log.i("IrohMethodHandler", "IrohMethodHandler attached");
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        IrohApiSetup irohApiSetup = IrohApiHolder.api;
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        // Uses the same messenger as attach, so the handlers removed are the ones installed there.
        IrohApiSetup.setUp(irohApiSetup, binaryMessenger, null);
    }
}

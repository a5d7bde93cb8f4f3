package com.alvobex.vpn;

import android.util.Log;

/**
 * Registers the irohConnect and irohDisconnect handlers for as long as it is attached to an
 * engine.
 */
public final class IrohPlugin implements i2.b_2, IrohApiHolder {
    @Override
    public final void onAttachedToEngine(i2.a_2 flutterPluginBinding) {
        N2.h_2.e(flutterPluginBinding, "binding");
        IrohApiSetup irohApiSetup = IrohApiHolder.api;
        m2.f_2 binaryMessenger = flutterPluginBinding.b;
        N2.h_2.d(binaryMessenger, "getBinaryMessenger(...)");
        IrohApiSetup.setUp(irohApiSetup, binaryMessenger, this);
        Log.i("IrohMethodHandler", "IrohMethodHandler attached");
    }

    @Override
    public final void onDetachedFromEngine(i2.a_2 flutterPluginBinding) {
        N2.h_2.e(flutterPluginBinding, "binding");
        IrohApiSetup irohApiSetup = IrohApiHolder.api;
        m2.f_2 binaryMessenger = flutterPluginBinding.b;
        N2.h_2.d(binaryMessenger, "getBinaryMessenger(...)");
        // Passing null removes both handlers, so no further calls reach this detached plugin.
        IrohApiSetup.setUp(irohApiSetup, binaryMessenger, null);
    }
}

/*
 * Adds four plugins to the engine's plugin registry in a fixed order: NpqVpnPlugin, IrohPlugin,
 * PqcMethodHandler, MeshVpnMethodHandler.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's start file: registers the app's plugins on the engine that FlutterActivity creates.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        // Each add has its own try, so a plugin whose constructor or add throws is logged under
        // TAG with its name and the remaining plugins still register. Only Exception is caught; an
        // Error thrown here ends registerWith.
        try {
            flutterEngine.getPlugins().add(new com.alvobex.vpn.NpqVpnPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin NpqVpnPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.alvobex.vpn.IrohPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin IrohPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.alvobex.vpn.PqcMethodHandler());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin PqcMethodHandler", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.alvobex.vpn.MeshVpnMethodHandler());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin MeshVpnMethodHandler", e);
        }
    }
}

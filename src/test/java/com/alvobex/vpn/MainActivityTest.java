/*
 * Starts MainActivity and checks the window is secure, the four plugins are registered with the
 * two activity-aware ones holding this activity, and each plugin's channel gives a one-element
 * success reply.
 */
package com.alvobex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensSecureWithItsFourPluginsAnswering() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Masking keeps only the FLAG_SECURE bit, so other window flags don't affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        FlutterEngine.Plugins plugins = activity.getFlutterEngine().getPlugins();
        // plugins.get returns the registered instance, so its activity field shows it was handed
        // this activity.
        assertSame(activity, ((NpqVpnPlugin) plugins.get(NpqVpnPlugin.class)).activity);
        assertSame(activity, ((MeshVpnMethodHandler) plugins.get(MeshVpnMethodHandler.class)).activity);
        assertTrue(plugins.has(IrohPlugin.class) && plugins.has(PqcMethodHandler.class));
        VpnApiPigeonCodec codec = new VpnApiPigeonCodec();
        assertEquals(List.of(false), DartSide.call(activity, "WireGuardApi.hasVpnPermission", codec, null));
        assertEquals(1, DartSide.call(activity, "IrohApi.irohConnect", codec, Arrays.asList("peer", 1000L)).size());
        assertEquals(1, DartSide.call(activity, "PqcApi.generateKeypairs", codec, null).size());
        // MeshVpnHostApi is called with CodecProvider rather than VpnApiPigeonCodec, each channel
        // with its own codec.
        assertEquals(1, DartSide.call(activity, "MeshVpnHostApi.getStatus", new CodecProvider(0), null).size());
    }
}

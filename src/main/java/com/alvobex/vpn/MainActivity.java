package com.alvobex.vpn;

import android.os.Bundle;
import android.view.WindowManager;
import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        // The flag is reapplied on every creation, including recreation after a configuration
        // change.
        super.onCreate(bundle);
        // FLAG_SECURE: keep the window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}

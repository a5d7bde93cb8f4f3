package com.alvobex.vpn;

import android.os.Bundle;

public final class MainActivity extends b2.e_2 {
    @Override
    public final void onCreate(Bundle bundle) {
        // The flag is reapplied on every creation, including recreation after a configuration
        // change.
        super.onCreate(bundle);
        // FLAG_SECURE: keep the window out of screenshots and screen recordings.
        getWindow().setFlags(8192, 8192);
    }
}

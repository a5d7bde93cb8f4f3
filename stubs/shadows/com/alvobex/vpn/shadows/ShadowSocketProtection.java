// Part of the TUN device stand-in (see ShadowVpnServiceBuilder): VpnService.protect(int) goes to
// the hidden NetworkUtilsInternal.protectFromVpn(int), a native call that Robolectric answers with
// false. Here, as on a device, protection succeeds for an fd that is an open socket of this process
// and fails for anything else.
package com.alvobex.vpn.shadows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.net.NetworkUtilsInternal", isInAndroidSdk = false)
public class ShadowSocketProtection {
    @Implementation
    protected static boolean protectFromVpn(int socketfd) {
        try {
            // Only reads the fd's link: nothing is marked to bypass the VPN, and a host without
            // /proc always gets false.
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + socketfd)).toString().startsWith("socket:");
        } catch (IOException e) {
            return false;
        }
    }
}

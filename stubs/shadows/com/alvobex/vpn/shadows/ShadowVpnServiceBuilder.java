// Stand-in for the TUN device that Android's VpnService hands the app (Robolectric has none): a
// shadow of VpnService.Builder, registered for every run in robolectric.properties. Its String
// overloads take the address as the InetAddress ones do, and establish() returns a real file
// descriptor, one end of a pipe, once the user has given VPN consent (VpnService.prepare answers
// null), and null before, as Android does. Package checks (addDisallowedApplication) go to the app's
// PackageManager, as Robolectric has no package service.
package com.alvobex.vpn.shadows;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return realBuilder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return realBuilder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        // A pipe's read end rather than a TUN: it cannot be written to, and the addresses, routes
        // and DNS servers given to the builder never reach it.
        return ParcelFileDescriptor.createPipe()[0];
    }
}

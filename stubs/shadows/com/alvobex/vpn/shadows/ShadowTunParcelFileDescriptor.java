// Part of the TUN device stand-in (see ShadowVpnServiceBuilder): Robolectric's ParcelFileDescriptor
// shadow has no detachFd(), and the real one needs Android's own FileDescriptor. This one hands the
// descriptor over as Android does: it returns the fd, and the ParcelFileDescriptor (and the file
// behind it) no longer own or close it.
package com.alvobex.vpn.shadows;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowTunParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected int detachFd() {
        // Android throws IllegalStateException when the descriptor is already closed and marks it
        // closed after detaching; this shadow does neither.
        int fd = getFd();
        FileDescriptor descriptor = getFileDescriptor();
        // With fd -1 the file's close, and its cleaner (dropped by this close), leave the fd open.
        ReflectionHelpers.setField(descriptor, "fd", -1);
        ReflectionHelpers.callInstanceMethod(descriptor, "close");
        return fd;
    }
}

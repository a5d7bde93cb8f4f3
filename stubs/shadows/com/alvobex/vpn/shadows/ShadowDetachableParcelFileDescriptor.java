// Part of the TUN device stand-in: Android hands the TUN over as a ParcelFileDescriptor whose
// detachFd() gives its raw descriptor to a new owner (the native core). Robolectric's
// ParcelFileDescriptor can't detach (the real method needs Android's libcore); this shadow,
// registered in robolectric.properties, returns the raw descriptor and makes Java forget it, so
// only the new owner closes it.
package com.alvobex.vpn.shadows;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachableParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected int detachFd() {
        int fd = getFd();
        ReflectionHelpers.setField(getFileDescriptor(), "fd", -1);
        return fd;
    }
}

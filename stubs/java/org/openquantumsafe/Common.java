// Stand-in for liboqs' Java binding (org.openquantumsafe): Common. The real one loads the native
// liboqs library; here KeyEncapsulation and Signature run on BouncyCastle, so there is nothing to load.
package org.openquantumsafe;

public final class Common {
    private Common() {
    }

    /**
     * Does nothing here; liboqs' binding loads its native library in this call.
     */
    public static void loadNativeLibrary() {
    }
}

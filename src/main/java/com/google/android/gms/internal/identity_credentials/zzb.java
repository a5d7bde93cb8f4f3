/*
 * Binder base that checks the interface token of incoming calls and passes them to u. It also has
 * a helper that rejects parcels that were not fully read.
 */
package com.google.android.gms.internal.identity_credentials;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    /**
     * Example: 8 unread bytes throw "unread size: 8"; 0 passes.
     */
    public static void C(Parcel parcel) {
        int dataAvail = parcel.dataAvail();
        if (dataAvail > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + dataAvail);
        }
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above 0xFFFFFF are system transactions handled by Binder itself.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // enforceInterface throws SecurityException when the caller's token does not match
            // getInterfaceDescriptor.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        // u receives every user-range code, and any system code that super did not handle.
        return handled ? true : u(code, data);
    }

    public boolean u(int code, Parcel data) {
        // This base u throws NullPointerException for any code.
        throw null;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }
}

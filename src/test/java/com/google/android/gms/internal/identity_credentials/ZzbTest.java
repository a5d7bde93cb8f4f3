package com.google.android.gms.internal.identity_credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzbTest {
    static class OneIntBinder extends zzb {
        OneIntBinder() {
            attachInterface(this, "test.OneInt");
        }

        @Override
        public boolean u(int code, Parcel data) {
            data.readInt();
            C(data);
            return true;
        }
    }

    private static Parcel call(boolean token, int... ints) {
        Parcel data = Parcel.obtain();
        if (token) data.writeInterfaceToken("test.OneInt");
        for (int i : ints) data.writeInt(i);
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void appCodesNeedTheDescriptorAndEveryByteRead() throws Exception {
        OneIntBinder binder = new OneIntBinder();
        assertTrue(binder.onTransact(1, call(true, 5), null, 0));
        BadParcelableException e = assertThrows(BadParcelableException.class, () -> binder.onTransact(1, call(true, 5, 6), null, 0));
        assertEquals("Parcel data not fully consumed, unread size: 4", e.getMessage());
        assertThrows(SecurityException.class, () -> binder.onTransact(1, call(false, 5), null, 0));

        Parcel reply = Parcel.obtain();
        assertTrue(binder.onTransact(IBinder.INTERFACE_TRANSACTION, call(false), reply, 0));
        reply.setDataPosition(0);
        assertEquals("test.OneInt", reply.readString());
    }
}

package com.google.android.gms.auth.api.signin.internal;

import a.a_2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Rebuilds a SignInConfiguration from a parcel whose fields may arrive in any order.
 */
public final class zbu implements Parcelable.Creator<SignInConfiguration> {
    @Override // android.os.Parcelable.Creator
    public final SignInConfiguration createFromParcel(Parcel parcel) {
        int end = a_2.V(parcel);
        String str = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            char c = (char) readInt;
            // Field 2 is the string and field 5 the options; other ids take the middle branch, and
            // absent fields stay null.
            if (c == 2) {
                str = a_2.m(readInt, parcel);
            } else if (c != 5) {
                a_2.T(readInt, parcel);
            } else {
                googleSignInOptions = (GoogleSignInOptions) a_2.l(parcel, readInt, GoogleSignInOptions.CREATOR);
            }
        }
        a_2.x(end, parcel);
        return new SignInConfiguration(str, googleSignInOptions);
    }

    @Override // android.os.Parcelable.Creator
    public final SignInConfiguration[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}

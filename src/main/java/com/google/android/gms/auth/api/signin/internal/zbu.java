/*
 * Parcelable creator that rebuilds a SignInConfiguration from a Parcel in the SafeParcel layout.
 * It reads field headers until the object's end and keeps field 2 as the package-name string and
 * field 5 as GoogleSignInOptions. Every other field is skipped.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zbu implements Parcelable.Creator<SignInConfiguration> {
    @Override // android.os.Parcelable.Creator
    public final SignInConfiguration createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String packageName = null;
        GoogleSignInOptions googleSignInOptions = null;
        // Fields may come in any order or be missing; a missing field stays null in the result.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            char fieldId = (char) header;
            if (fieldId == 2) {
                packageName = SafeParcelReader.createString(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // The nested options are built by GoogleSignInOptions.CREATOR from the same
                // parcel.
                googleSignInOptions = (GoogleSignInOptions) SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
            }
        }
        // Throws if reading did not stop exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(packageName, googleSignInOptions);
    }

    @Override // android.os.Parcelable.Creator
    public final SignInConfiguration[] newArray(int size) {
        return new SignInConfiguration[size];
    }
}

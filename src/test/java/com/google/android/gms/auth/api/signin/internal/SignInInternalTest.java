package com.google.android.gms.auth.api.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInInternalTest {
    private final GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;

    @Test
    public void configurationIsReadBackFieldsInAnyOrderUnknownOnesSkipped() {
        SignInConfiguration config = new SignInConfiguration("com.alvobex.vpn", options);
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(config, SignInConfiguration.CREATOR.createFromParcel(parcel));

        parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 5, options, 0, false);
        SafeParcelWriter.writeInt(parcel, 9, 42);
        SafeParcelWriter.writeString(parcel, 2, "other.app", false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        assertEquals(new SignInConfiguration("other.app", options), SignInConfiguration.CREATOR.createFromParcel(parcel));
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void loadFinishedSetsTheHubsResultAndFinishesIt() {
        Bundle extras = new Bundle();
        extras.putParcelable("config", new SignInConfiguration("com.alvobex.vpn", options));
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("config", extras);
        Bundle saved = new Bundle();
        saved.putBoolean("signingInGoogleApiClients", true);
        saved.putInt("signInResultCode", 7);
        saved.putParcelable("signInResultData", new Intent().putExtra("account", "a@b"));
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, intent).create(saved).get();

        zbv callbacks = new zbv(hub, null);
        assertTrue(callbacks.onCreateLoader(0, null) instanceof zbc);
        callbacks.onLoadFinished(null, null);
        ShadowActivity shadow = shadowOf(hub);
        assertEquals(7, shadow.getResultCode());
        assertEquals("a@b", shadow.getResultIntent().getStringExtra("account"));
        assertTrue(hub.isFinishing());
    }
}

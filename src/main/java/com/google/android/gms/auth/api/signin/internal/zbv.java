package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.o_2;

import j0.a_2;

import java.util.Objects;
import java.util.Set;

import k0.e_2;

/**
 * Loader callbacks that end SignInHubActivity once loading completes.
 */
final class zbv implements a_2 {
    final SignInHubActivity zba;

    public zbv(SignInHubActivity signInHubActivity, byte[] bArr) {
        // A null activity fails here rather than in a later callback.
        Objects.requireNonNull(signInHubActivity);
        this.zba = signInHubActivity;
    }

    @Override // j0.a_2
    public final e_2 onCreateLoader(int i, Bundle bundle) {
        SignInHubActivity signInHubActivity = this.zba;
        Set set = o_2.a;
        synchronized (set) {
        }
        return new zbc(signInHubActivity, set);
    }

    @Override // j0.a_2
    public final void onLoadFinished(e_2 loader, Object obj) {
        SignInHubActivity signInHubActivity = this.zba;
        int resultCode = signInHubActivity.zba();
        Intent resultData = signInHubActivity.zbb();
        // The result must be set before finish, or the caller does not receive it.
        signInHubActivity.setResult(resultCode, resultData);
        signInHubActivity.finish();
    }

    @Override // j0.a_2
    public final void onLoaderReset(e_2 loader) {
    }
}

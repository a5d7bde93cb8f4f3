/*
 * Loader callbacks for SignInHubActivity. Creating the loader hands a zbc the activity and the set
 * of all GoogleApiClient instances. When loading finishes, the activity's stored result code and
 * result Intent are read through its static accessors and set as the activity result, and then the
 * activity finishes. The loaded data itself is never used.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Set;

import androidx.loader.content.Loader;

final class zbv implements LoaderCallbacks {
    final SignInHubActivity zba;

    public zbv(SignInHubActivity signInHubActivity, byte[] bArr) {
        // Fails here on a null activity rather than in a later callback.
        Objects.requireNonNull(signInHubActivity);
        this.zba = signInHubActivity;
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final Loader onCreateLoader(int id, Bundle args) {
        SignInHubActivity signInHubActivity = this.zba;
        Set clients = GoogleApiClient.getAllClients();
        synchronized (clients) {
        }
        return new zbc(signInHubActivity, clients);
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final void onLoadFinished(Loader loader, Object data) {
        SignInHubActivity signInHubActivity = this.zba;
        // Read when loading finishes, not when the loader was created. The cast unboxes an Integer
        // and throws ClassCastException for any other type.
        int resultCode = (int) hub("zba", signInHubActivity);
        Intent resultData = (Intent) hub("zbb", signInHubActivity);
        // setResult must come before finish for the result to reach the activity that started this
        // one.
        signInHubActivity.setResult(resultCode, resultData);
        signInHubActivity.finish();
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final void onLoaderReset(Loader loader) {
    }

    // The hub's static zba/zbb (result code, result data) are synthetic, which the compiler does not
    // let source call, so they are looked up.
    private static Object hub(String accessor, SignInHubActivity signInHubActivity) {
        try {
            // getDeclaredMethod needs the exact name and a single SignInHubActivity parameter.
            // invoke receives null as its receiver because the method is static.
            Method method = SignInHubActivity.class.getDeclaredMethod(accessor, SignInHubActivity.class);
            return method.invoke(null, signInHubActivity);
        } catch (ReflectiveOperationException e) {
            // Any lookup or call failure becomes an unchecked IllegalStateException, so
            // onLoadFinished neither sets a result nor finishes.
            throw new IllegalStateException(e);
        }
    }
}

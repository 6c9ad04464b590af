// Stand-in for Google sign-in's entry point (a sign-in service is not rebuilt here): a client for
// the options, and the account that the sign-in screen's result intent carries.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

import c.a.a.a.h.g;

public class GoogleSignIn {
    /** The status of a sign-in that the person cancelled or that returned no account. */
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static g<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL) != null) {
            return new g<>(new GoogleSignInAccount(data), null);
        }
        return new g<>(null, new ApiException(SIGN_IN_CANCELLED));
    }
}

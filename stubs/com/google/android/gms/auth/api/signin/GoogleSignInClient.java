// Stand-in for Google sign-in's client (a sign-in service is not rebuilt here): the intent that
// opens the sign-in screen, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import c.a.a.a.h.g;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /** The sign-in screen's intent. */
    public Intent h() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("requestEmail", options.requestEmail)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("callingPackage", activity.getPackageName());
    }

    /** Signs out; the task is done at once. */
    public g<Void> j() {
        // Clears nothing here; Play services forgets the signed-in account.
        return new g<>(null, null);
    }
}

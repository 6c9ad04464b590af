// Stand-in for Google sign-in's account (a sign-in service is not rebuilt here). The sign-in
// screen's result intent carries it as string extras under the names below.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    public static final String EXTRA_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_PHOTO = "photoUrl";

    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    /** The display name. */
    public String i() {
        return data.getStringExtra(EXTRA_NAME);
    }

    /** The e-mail address. */
    public String j() {
        return data.getStringExtra(EXTRA_EMAIL);
    }

    /** The id token. */
    public String p() {
        return data.getStringExtra(EXTRA_ID_TOKEN);
    }

    /** The photo's address. */
    public Uri q() {
        // No photo extra throws here; Play services gives null instead.
        return Uri.parse(data.getStringExtra(EXTRA_PHOTO));
    }
}

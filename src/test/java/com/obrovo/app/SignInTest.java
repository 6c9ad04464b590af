package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInTest.PostRecordingWebView.class)
public class SignInTest extends StoreTestSupport {
    /** Robolectric's WebView keeps no POST; this one keeps the last. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null until postUrl is called, which aFailedSignInPostsNothing relies on.
         */
        String postedUrl;
        String postedBody;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private HomeActivity home;

    @Before
    public void start() throws Exception {
        home = startHome();
        started(home);
        assertTrue(follow(home, "app://openGoogleSignInPage"));
    }

    private PostRecordingWebView webMain() {
        // The cast holds only because @Config installs this shadow for WebView.
        return (PostRecordingWebView) shadowOf(home.mainWebView);
    }

    @Test
    public void aSignedInAccountIsPostedToTheSignInPage() throws Exception {
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        Intent account = new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_NAME, "Rani Putri")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "rani@mail.example")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "tok.en")
                .putExtra(GoogleSignInAccount.EXTRA_PHOTO, "https://photos.example/r.png");
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, account);

        assertEquals("https://www.store.example/SingSignIn/Google/?LoginNow", webMain().postedUrl);
        // The fields go email, name, token, photo, form-encoded: @ becomes %40, a space +, : %3A
        // and / %2F.
        assertEquals("l_email=rani%40mail.example&l_name=Rani+Putri&l_id=tok.en&l_image=https%3A%2F%2Fphotos.example%2Fr.png", webMain().postedBody);

        // Both links return false, so after a sign-in neither is intercepted and the WebView
        // handles them.
        assertFalse("the page loads the login page itself", follow(home, server.url() + "login_succs.cfm?logout=yes"));
        assertFalse(follow(home, server.url() + "login.cfm"));
    }

    @Test
    public void aFailedSignInPostsNothing() throws Exception {
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(webMain().postedUrl);
        assertFalse(home.isFinishing());
    }
}

/*
 * Checks the share links a store page can follow. On a product page the shares carry text and the
 * product's first picture, given to the receiving app through the file provider with read
 * permission; on a page that is no product they fall back to plain text or are refused. answer()
 * follows a link and clicks one button of the dialog it raises, and assertSharedPicture reads the
 * shared picture back the way the receiving app would.
 */
package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends StoreTestSupport {
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // a device has a public Pictures folder
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        home = startHome();
        started(home);
    }

    private void answer(String link, int button) throws InterruptedException {
        assertTrue(follow(home, link));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // With a condition that already holds, waitFor idles the main looper once and returns,
        // running the work the click posted.
        waitFor(() -> true);
    }

    /** The shared picture as the receiving app reads it through the file provider: the first of product 1002. */
    private void assertSharedPicture(Intent send) throws Exception {
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obrovo.app.provider", picture.getAuthority());
        // The flags are masked, so other flags may be set too; only the read grant is required.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (InputStream in = home.getContentResolver().openInputStream(picture)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            // sameAs compares pixels, so the shared file may be encoded differently from the
            // server's picture as long as it decodes to the same image.
            assertTrue(shared.sameAs(BitmapFactory.decodeFile("stubs/server/pictures/bag-blue.png")));
        }
    }

    @Test
    public void sharingAProductCopiesItAndSendsItsFirstPicture() throws Exception {
        home.mainWebView.loadUrl(server.url() + "product/1002-p");
        answer("http://shareandroid", DialogInterface.BUTTON_POSITIVE);

        Intent send = nextStarted(home);
        // The shared text is the store name, a colon, the product name, a line with the
        // description, a blank line, then the page URL.
        String text = "Web Store: Blue Tote Bag\nA canvas bag with two handles\n\n" + server.url() + "product/1002-p";
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(send);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPageThatIsNoProductIsSharedAsText() throws Exception {
        answer("http://shareandroid", DialogInterface.BUTTON_NEGATIVE);
        // Read straight after answer(), with no wait, so the looper run in answer() must already
        // have started the send.
        Intent send = started(home).get(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With no product page loaded, the text is the home page URL alone.
        assertEquals(server.url(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsAppGetsTheFirstPicture() throws Exception {
        home.mainWebView.loadUrl(server.url() + "product/1002-p");
        assertTrue(follow(home, "http://sharewhatsappandroid"));
        Intent send = nextStarted(home);
        assertEquals("com.whatsapp", send.getPackage());
        // This text has no colon after the store name, unlike the general share.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Web Store Blue Tote Bag\n"));
        assertSharedPicture(send);
    }

    @Test
    public void instagramGetsTheFirstPictureOnly() throws Exception {
        home.mainWebView.loadUrl(server.url() + "product/1002-p");
        answer("http://shareinstagramandroid", DialogInterface.BUTTON_NEGATIVE);
        Intent send = nextStarted(home);
        assertEquals("com.instagram.android", send.getPackage());
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(send);
    }

    @Test
    public void instagramRefusesAPageThatIsNoProduct() throws Exception {
        answer("http://shareinstagramandroid", DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.failShare2Insta), ShadowToast.getTextOfLatestToast());
        // A refusal gives only the toast; no activity is started.
        assertTrue(started(home).isEmpty());
    }
}

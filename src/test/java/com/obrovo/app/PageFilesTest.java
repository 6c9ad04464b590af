package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageFilesTest extends StoreTestSupport {
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        home = startHome();
        started(home);
    }

    @Test
    public void aFileChosenForThePageReachesItsCallback() throws Exception {
        WebChromeClient chrome = shadowOf(home.mainWebView).getWebChromeClient();
        List<String> received = new ArrayList<>();
        ValueCallback<Uri[]> page = uris -> received.add(Arrays.toString(uris));

        // Without CAMERA the chooser call returns false, so no chooser is started, and the app
        // shows a toast instead.
        assertFalse("no camera permission", chrome.onShowFileChooser(home.mainWebView, page, null));
        assertEquals(home.getString(R.string.giveCamStoragePermission), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A camera activity that resolves for ACTION_IMAGE_CAPTURE, so the app has a capture
        // intent to offer next to the content picker.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        assertTrue(chrome.onShowFileChooser(home.mainWebView, page, null));
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The capture intent travels in EXTRA_INITIAL_INTENTS, and its EXTRA_OUTPUT, the place the
        // camera is to write the photo, is a Uri under the app's file provider authority.
        Parcelable[] pickers = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri photo = ((Intent) pickers[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obrovo.app.provider", photo.getAuthority());

        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        chrome.onShowFileChooser(home.mainWebView, page, null);
        // A cancelled choice answers the callback with null, which is the third entry checked
        // below.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // the first null answers the choice that was refused for want of the camera permission
        assertEquals(Arrays.asList("null", "[content://media/external/images/7]", "null"), received);

        chrome.onShowFileChooser(home.mainWebView, page, null);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // An OK result with no data falls back to the file the capture intent pointed at: a file:
        // Uri under the external files directory whose name starts with JPEG_; get(3) is the
        // fourth answer the callback received.
        assertTrue("a camera that answers without data leaves the photo in its file", received.get(3).startsWith("[file:" + home.getExternalFilesDir(null) + "/JPEG_"));
    }

    @Test
    public void aPageDownloadGoesToTheDownloadManager() {
        String url = server.url() + "files/invoice?id=9";
        // The cookie set for the download URL has to reach the request as a header, since the
        // DownloadManager fetches the file outside the WebView.
        CookieManager.getInstance().setCookie(url, "sid=42");
        // The expected title comes from the filename in the Content-Disposition argument and the
        // User-Agent header from the second argument; the length 1234 is not checked.
        shadowOf(home.mainWebView).getDownloadListener().onDownloadStart(url, "TestAgent/1", "attachment; filename=\"invoice.pdf\"", "application/pdf", 1234);

        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals("invoice.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "sid=42")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "TestAgent/1")));
        assertEquals(home.getString(R.string.downloadFile), ShadowToast.getTextOfLatestToast());
    }
}

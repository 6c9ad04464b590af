/*
 * Robolectric tests of how the home activity's main web view routes links when the site is https,
 * so plain http is not allowed. Each test follows a link and checks whether it was loaded in
 * place, rewritten first or handed to another app, and with which action and data. The site points
 * at a loopback port where nothing listens, through the siteUrl system property that is set before
 * each start and cleared after.
 */
package com.obrovo.app;

import static com.obrovo.app.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** webMain's links on an https site, where plain http is not allowed. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private String site;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // Binding port 0 picks a free loopback port, and closing the socket at once leaves nothing
        // answering there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            site = "https://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // Must be set before startHome, because CommonLibrary reads siteUrl when each instance is
        // built.
        System.setProperty("siteUrl", site);
        home = startHome();
        // Takes the splash launch out of the list, so each test's first started intent belongs to
        // its first link.
        started(home);
    }

    @After
    public void stop() {
        // Cleared so later tests get the default site again.
        System.clearProperty("siteUrl");
    }

    private static void assertStarted(Intent intent, String action, String data) {
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    @Test
    public void linksForOtherAppsOpenOutside() throws Exception {
        assertTrue(follow(home, "tel:0211234"));
        assertTrue(follow(home, "whatsapp://send?text=hi"));
        assertTrue(follow(home, "gojek://home"));
        // Site links marked with #_OOS or an OOS= parameter open outside with the marker removed,
        // so promo.cfm?a=1&OOS= becomes promo.cfm?a=1.
        assertTrue(follow(home, site + "promo.cfm#_OOS"));
        assertTrue(follow(home, site + "promo.cfm?a=1&OOS="));
        List<Intent> started = started(home);
        // tel: links dial; other app schemes are viewed.
        assertStarted(started.get(0), Intent.ACTION_DIAL, "tel:0211234");
        assertStarted(started.get(1), Intent.ACTION_VIEW, "whatsapp://send?text=hi");
        assertStarted(started.get(2), Intent.ACTION_VIEW, "gojek://home");
        assertStarted(started.get(3), Intent.ACTION_VIEW, site + "promo.cfm");
        assertStarted(started.get(4), Intent.ACTION_VIEW, site + "promo.cfm?a=1");
    }

    @Test
    public void intentLinksOpenABrowsableAppElseTheFallbackPage() throws Exception {
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=https%3A%2F%2Fscanner.example%2F;end";
        // With no app resolving the intent link, its decoded browser_fallback_url loads in the
        // main view and nothing starts.
        assertTrue(follow(home, link));
        assertEquals("https://scanner.example/", lastUrl(home.mainWebView));
        assertTrue(started(home).isEmpty());
        // An http fallback is upgraded to https before it loads.
        assertTrue(follow(home, link.replace("https%3A%2F%2Fscanner.example%2F", "http%3A%2F%2Fscanner.example%2Fhelp")));
        assertEquals("the fallback passes the filter's https rule", "https://scanner.example/help", lastUrl(home.mainWebView));

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "com.example.scanner.Scan";
        // Registering a browsable activity in the named package makes the link resolve, so it now
        // starts a view of the zxing: scan address.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE), scanner);
        assertTrue(follow(home, link));
        assertStarted(started(home).get(0), Intent.ACTION_VIEW, "zxing://scan/");
    }

    @Test
    public void storeLinksAreRewrittenBeforeTheyLoad() throws Exception {
        // An http link to the site is rewritten to https before it loads.
        assertTrue(follow(home, site.replace("https:", "http:") + "vcart.cfm"));
        assertEquals(site + "vcart.cfm", lastUrl(home.mainWebView));

        assertTrue(follow(home, site + "vnotif.cfm?viewNotifBuy=yes&frtd=yes"));
        // This notification page gets android_no_permission appended, and the activity asks for
        // POST_NOTIFICATIONS.
        assertEquals(site + "vnotif.cfm?viewNotifBuy=yes&frtd=yes&android_no_permission", lastUrl(home.mainWebView));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        assertTrue(follow(home, "app://openAppSettingPage"));
        assertEquals(home.getString(R.string.beforeAppSettingOpen), ShadowToast.getTextOfLatestToast());
        assertStarted(started(home).get(0), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.obrovo.app");
    }
}

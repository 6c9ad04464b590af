/*
 * Robolectric tests of the store's home activity, driving its two web views, swipe refresh, page
 * dialogs, back key and broadcasts against a local store server. Each test starts a home activity
 * and then plays a page event, touch, key, broadcast or pause/resume. It then checks which URL the
 * main web view last loaded, which intents were started and which settings were stored. Settings
 * saved by a test set up the state the activity reads on resume or on a broadcast.
 */
package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends StoreTestSupport {
    @Test
    public void startShowsSplashLoadsBothPagesAndRegistersThePushToken() throws Exception {
        // Counted before start, so only this launch's registrations are checked.
        int before = server.registrations().size();
        HomeActivity home = startHome();

        // The first started intent is the splash screen.
        assertEquals(SplashScreen.class.getName(), started(home).get(0).getComponent().getClassName());
        // mainWebView opens the site root and webView the start list at bbappsA/.
        assertEquals(server.url(), lastUrl(home.mainWebView));
        assertEquals(server.url() + "bbappsA/", lastUrl(home.webView));
        for (String agent : new String[]{home.mainWebView.getSettings().getUserAgentString(), home.webView.getSettings().getUserAgentString()}) {
            // Both agents end with the screen size as WIDTHxHEIGHT, the app version, and a
            // 32-digit lower-case hex value between ft/ markers, the same shape CommonLibrary.hash
            // returns.
            assertTrue(agent, agent.matches(".*EXAMPLEJWEB/1.3/FullScr/SSI;/.+/\\d+x\\d+; Mobile;ver1.3.153;ft/[0-9a-f]{32}/ft;"));
        }
        String token = home.getSharedPreferences("FBTOKEN_PREF", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(token.isEmpty());
        // Startup sends two registrations; the first carries the saved push token as reg, the
        // package name as w and android as d.
        assertEquals(before + 2, server.registrations().size());
        Map<String, String> registration = server.registrations().get(before);
        assertEquals(token, registration.get("reg"));
        assertEquals("com.obrovo.app", registration.get("w"));
        assertEquals("5a1d0c3e9b7f2468", registration.get("m"));
        assertEquals("android", registration.get("d"));
        assertEquals("completed", ShadowLog.getLogsForTag("newTopicRef").get(0).msg);
    }

    @Test
    public void deepLinksOpenTheStorePageAndOtherLinksTheHomePage() throws Exception {
        // An obrovo: deep link opens the same host and path over https.
        HomeActivity home = startHome(homeIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("obrovo://www.store.example/product/1001-p"))).get();
        assertEquals("https://www.store.example/product/1001-p", lastUrl(home.mainWebView));

        // A link to the openinapp host moves onto the store host, keeping path and query.
        home = startHome(homeIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://openinapp.store.example/vsearch.cfm?q=mug"))).get();
        assertEquals("https://www.store.example/vsearch.cfm?q=mug", lastUrl(home.mainWebView));

        // A link the app does not map leaves the main view on the site root.
        home = startHome(homeIntent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("mailto:shop@store.example"))).get();
        assertEquals(server.url(), lastUrl(home.mainWebView));
    }

    @Test
    public void openedFromANotificationLoadsItsPageAndCancelsIt() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(RuntimeEnvironment.getApplication(), "news").setSmallIcon(R.drawable.logo).build());
        String page = server.url() + "vnotif.cfm?id=7";

        // The extras give the notification id to cancel and the page to open.
        HomeActivity home = startHome(homeIntent().putExtra("notification", "7").putExtra("nURL", page)).get();

        assertEquals(page, lastUrl(home.mainWebView));
        assertEquals(0, shadowOf(notifications).size());
        // The page is saved as reopen data, and finishUntilLevel is reset to 0.
        assertEquals(page, setting("getReopenData"));
        assertEquals("0", setting("finishUntilLevel"));
        // No explicit intent was started, so a notification launch skips the splash screen, and
        // the activity stays open.
        assertEquals(List.of(), started(home).stream().filter(i -> i.getComponent() != null).collect(Collectors.toList()));
        assertFalse(home.isFinishing());
    }

    @Test
    public void eachFinishedPageStoresTheLoginStatus() throws Exception {
        HomeActivity home = startHome();
        // Page-finish events are fed directly through the client that Robolectric recorded.
        WebViewClient client = shadowOf(home.mainWebView).getWebViewClient();

        client.onPageFinished(home.mainWebView, server.url());
        // A logged-out status stores 0 for both islogin and namauser.
        waitFor(() -> "0".equals(setting("islogin")));
        assertEquals("0", setting("namauser"));

        String token = home.getSharedPreferences("FBTOKEN_PREF", Context.MODE_PRIVATE).getString("token", "");
        // The data file gets a signed-in line for this device's token, with thumbnail and name;
        // the next finished page stores 1, the name and the thumbnail.
        Files.write(data, ("signedin|" + token + "|rani.png|Rani\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        client.onPageFinished(home.mainWebView, server.url());
        waitFor(() -> "1".equals(setting("islogin")));
        assertEquals("Rani", setting("namauser"));
        assertEquals("rani.png", setting("thumbads"));
    }

    /** A pull down from fromY: the touch reaches webMain (Robolectric gives a WebView no frame, so it is handed on) and the layout. */
    private static void pull(HomeActivity home, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0);
        home.mainWebView.dispatchTouchEvent(down);
        home.swipeRefresh.dispatchTouchEvent(down);
        // The move and up make a drag from fromY to toY that only the layout sees.
        home.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        home.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullToRefreshReloadsAndAfterAFailedLoadGoesBack() throws Exception {
        ActivityController<HomeActivity> controller = startHome(homeIntent());
        HomeActivity home = controller.get();
        int height = home.getResources().getDisplayMetrics().heightPixels;
        pull(home, height / 2f, height);
        assertEquals("a pull from mid-page is no refresh", 0, shadowOf(home.mainWebView).getReloadInvocations());
        // Only a pull that starts near the top edge, y 5 down to 300, reloads the page, and it
        // does so once.
        pull(home, 5, 300);
        assertEquals(1, shadowOf(home.mainWebView).getReloadInvocations());

        shadowOf(home.mainWebView).setCanGoBack(true);
        // A load error with history available blanks the view with empty data and shows the
        // check-internet toast.
        shadowOf(home.mainWebView).getWebViewClient().onReceivedError(home.mainWebView, -2, "offline", server.url());
        assertEquals("", shadowOf(home.mainWebView).getLastLoadData().data);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(home.getString(R.string.pleaseCheckInternet)));
        // After that error, resume goes back one page instead of staying on the blank view, and
        // the next pull also goes back rather than reloading.
        controller.pause().resume();
        assertEquals(1, shadowOf(home.mainWebView).getGoBackInvocations());
        pull(home, 5, 300);
        assertEquals(2, shadowOf(home.mainWebView).getGoBackInvocations());
    }

    private static class Answer implements JsResult.ResultReceiver {
        /**
         * Null until the dialog answers; then true when confirmed and false when cancelled.
         */
        Boolean confirmed;

        @Override
        public void onJsResultComplete(JsResult result) {
            confirmed = result.getResult();
        }
    }

    @Test
    public void pageDialogsAnswerThePageAndGeolocationIsGrantedOrAskedFor() throws Exception {
        HomeActivity home = startHome();
        WebChromeClient chrome = shadowOf(home.mainWebView).getWebChromeClient();

        Answer alert = new Answer();
        // Handling the alert returns true and shows a native dialog with the page's message; its
        // positive button confirms the JsResult.
        assertTrue(chrome.onJsAlert(home.mainWebView, server.url(), "Added to cart", new JsResult(alert)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Added to cart", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Boolean.TRUE, alert.confirmed);

        JsResult confirm = new JsResult(new Answer());
        chrome.onJsConfirm(home.mainWebView, server.url(), "Remove it?", confirm);
        // The negative button cancels the confirm's JsResult.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());

        List<String> granted = new ArrayList<>();
        // Records origin and allow flag joined, e.g. the site root followed by true.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + allow);
        chrome.onGeolocationPermissionsShowPrompt(server.url(), callback);
        // Without location permission the callback is not answered; the activity asks for fine
        // location instead.
        assertTrue(granted.isEmpty());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A grant under request code 56 reloads the main view.
        home.onRequestPermissionsResult(56, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(home.mainWebView).getReloadInvocations());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission already held, the prompt is answered at once with allow true.
        chrome.onGeolocationPermissionsShowPrompt(server.url(), callback);
        assertEquals(List.of(server.url() + true), granted);
    }

    @Test
    public void plainHttpLinksStayOnAnHttpSite() throws Exception {
        HomeActivity home = startHome();
        // On the plain-http test server, a same-site http link is handled by loading it in the
        // main view.
        assertTrue(follow(home, server.url() + "vcart.cfm"));
        assertEquals(server.url() + "vcart.cfm", lastUrl(home.mainWebView));
    }

    @Test
    public void backKeyGoesBackInTheStoreElseFinishes() throws Exception {
        HomeActivity home = startHome();
        shadowOf(home.mainWebView).setCanGoBack(true);
        // With history, back is consumed and goes back one page without finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(home.mainWebView).getGoBackInvocations());
        assertFalse(home.isFinishing());

        shadowOf(home.mainWebView).setCanGoBack(false);
        // Without history, back finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    private static void callHome(String extra) throws InterruptedException {
        // The home activity listens for this action, and the boolean extra names the command.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obrovo.app.CallToHomeActivity").putExtra(extra, true));
        waitFor(() -> true);
    }

    @Test
    public void broadcastManualTellsThePageTheStoredState() throws Exception {
        HomeActivity home = startHome();
        // MANUAL passes this stored value into the page's on_webfinished call.
        saveSetting("readbbappsa/?ainfo=", "1");
        callHome("MANUAL");
        assertEquals("javascript:on_webfinished(1)", lastUrl(home.mainWebView));
        saveSetting("readbbappsa/?ainfo=", "0");
        callHome("MANUAL");
        assertEquals("javascript:on_webfinished(0)", lastUrl(home.mainWebView));
    }

    @Test
    public void broadcastRefreshListFetchesAndCachesTheStartList() throws Exception {
        HomeActivity home = startHome();
        ViewGroup list = home.findViewById(R.id.scrollLayout);
        callHome("REFRESHLIST");
        // REFRESHLIST fetches the start list, adds one view for it to scrollLayout and caches the
        // Base64 body under bbappsa/.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Red Mug,Blue Tote Bag", new String(Base64.decode(setting("bbappsa/"), Base64.DEFAULT), StandardCharsets.UTF_8));
        // The upload indicator is hidden once the list has arrived.
        assertEquals(View.GONE, home.uploadIndicator.getVisibility());
    }

    @Test
    public void aLogoutResponseClearsTheUserAndSaysSo() throws Exception {
        // The override points the start list at a logout answer, which the refresh then reads.
        HomeActivity home = startHome(homeIntent().putExtra("overrideURL", server.url() + "bbappsA/?logout=yes")).get();
        saveSetting("islogin", "1");
        saveSetting("namauser", "Rani");
        callHome("REFRESHLIST");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.successLogout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Logout leaves both settings empty rather than removing them, so they read "" and not
        // "_NULL_".
        assertEquals("", setting("islogin"));
        assertEquals("", setting("namauser"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void resumeOpensTheStoredPageOnce() throws Exception {
        ActivityController<HomeActivity> controller = startHome(homeIntent());
        HomeActivity home = controller.get();
        // Each stored getWebOpen value maps to a page: the three keywords to the cart, search and
        // wishlist pages, and a full URL to itself.
        String[][] opens = {{"SHOPPINGCART", "vcart.cfm"}, {"SEARCH", "vsearch.cfm"}, {"WISHLIST", "vwishlist.cfm"}, {server.url() + "vproddet.cfm?vpp_id=1001", "vproddet.cfm?vpp_id=1001"}};
        for (String[] open : opens) {
            saveSetting("getWebOpen", open[0]);
            controller.pause().resume();
            assertEquals(server.url() + open[1], lastUrl(home.mainWebView));
        }
        // Navigating elsewhere and resuming again leaves the view alone, so a stored page opens
        // only once.
        home.mainWebView.loadUrl(server.url());
        controller.pause().resume();
        assertEquals(server.url(), lastUrl(home.mainWebView));
    }

    @Test
    public void resumeFinishesActivitiesAboveTheStoredLevel() throws Exception {
        // Opened at level 2 with a stored finishUntilLevel of 1, the activity sits above that
        // level and finishes on resume.
        ActivityController<HomeActivity> controller = startHome(homeIntent().putExtra("intentLevel", 2).putExtra("overrideURL", server.url() + "vcart.cfm"));
        saveSetting("finishUntilLevel", "1");
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}

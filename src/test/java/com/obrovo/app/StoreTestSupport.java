package com.obrovo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StoreServer;

/** The store stand-in on 127.0.0.1 as the app's site for the tests that extend this, and waiting for the app's background work. */
public abstract class StoreTestSupport {
    static StoreServer server;
    static Path data;

    /** Starts the store on a copy of its shipped data, and points siteUrl at it. */
    @BeforeClass
    public static void startStore() throws Exception {
        // The store gets a temporary copy, so the shipped file under stubs/server stays as it was,
        // whatever the store does with its data.
        data = Files.createTempFile("store-data", ".txt");
        Files.copy(Paths.get("stubs/server/store-data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        server = new StoreServer(data, Paths.get("stubs/server/pictures")).start();
        // This is set before any test starts HomeActivity, and stopStore clears it so later
        // classes never see a stopped server's address.
        System.setProperty("siteUrl", server.url());
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
        System.clearProperty("siteUrl");
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // It gives up after 10 s of wall time; the final assertion then fails with "timed out"
        // unless the condition holds on that last check.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling first runs the work that background threads posted to the main thread; the 20
            // ms sleep lets those threads move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }

    static Intent homeIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /** HomeActivity started as Android starts the launcher activity. */
    static HomeActivity startHome() throws InterruptedException {
        return startHome(homeIntent()).get();
    }

    /** Started with the intent; returns once the push registration's replies have come back. */
    static ActivityController<HomeActivity> startHome(Intent intent) throws InterruptedException {
        // a device has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0c3e9b7f2468");
        // AsyncTasks run inline on the calling thread, with no separate executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // regString logs from earlier starts in the same test stay counted, so the wait is for two
        // more than this.
        int logged = ShadowLog.getLogsForTag("regString").size();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor(() -> ShadowLog.getLogsForTag("regString").size() == logged + 2);
        return controller;
    }

    /** A setting from the app's store. */
    static String setting(String name) {
        CommonLibrary library = new CommonLibrary();
        library.openDatabase(RuntimeEnvironment.getApplication());
        try {
            return library.readSetting(name).value;
        } finally {
            library.closeDatabase();
        }
    }

    static void saveSetting(String name, String value) {
        CommonLibrary library = new CommonLibrary();
        library.openDatabase(RuntimeEnvironment.getApplication());
        library.writeSetting(name, value, "0");
        library.closeDatabase();
    }

    /** What webMain's WebViewClient answers for a link the page follows. */
    static boolean follow(HomeActivity home, String url) {
        WebViewClient client = shadowOf(home.mainWebView).getWebViewClient();
        return client.shouldOverrideUrlLoading(home.mainWebView, url);
    }

    /** What the activity started since the last call, oldest first. */
    static List<Intent> started(Activity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            // Inserting at 0 reverses the order in which Robolectric hands the starts back, giving
            // the oldest first as documented.
            started.add(0, i);
        }
        return started;
    }

    /** The first activity the app starts from now on, waiting for its background work. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent in place; started() then drains every start, so get(0) is the
        // oldest and any others are dropped.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return started(activity).get(0);
    }

    static String lastUrl(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }
}

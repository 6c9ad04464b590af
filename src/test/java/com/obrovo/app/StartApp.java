package com.obrovo.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the store stand-in on 127.0.0.1 as siteUrl, then HomeActivity
 * started as Android starts the launcher activity, and what it shows. Run with
 * mvn test -Dtest=StartApp (surefire skips it otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends StoreTestSupport {
    @Test
    public void start() throws Exception {
        HomeActivity home = startHome();
        System.out.println("Title:           " + home.getActionBar().getTitle());
        System.out.println("webMain loaded:  " + lastUrl(home.mainWebView));
        System.out.println("webView01:       " + lastUrl(home.webView));
        for (android.content.Intent intent : started(home)) {
            System.out.println("Started:         " + intent);
        }
        // This throws if the store received no registration.
        System.out.println("Store registered " + server.registrations().get(0));
    }
}

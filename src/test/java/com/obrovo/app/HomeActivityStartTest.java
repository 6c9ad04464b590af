package com.obrovo.app;

import static com.obrovo.app.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartTest {
    @BeforeClass
    public static void store() throws Exception {
        startStore();
    }

    @AfterClass
    public static void stop() {
        stopStore();
    }

    @Test
    public void startShowsSplashLoadsBothPagesAndRegistersThePushToken() throws Exception {
        HomeActivity home = startHome();

        assertEquals(SplashScreen.class.getName(), started(home).get(0));
        assertEquals(server.url(), lastUrl(home.mainWebView));
        assertEquals(server.url() + "bbappsA/", lastUrl(home.webView));
        for (String agent : new String[]{home.mainWebView.getSettings().getUserAgentString(), home.webView.getSettings().getUserAgentString()}) {
            assertTrue(agent, agent.matches(".*EXAMPLEJWEB/1.3/FullScr/SSI;/.+/\\d+x\\d+; Mobile;ver1.3.153;ft/[0-9a-f]{32}/ft;"));
        }

        waitFor(() -> server.registrations().size() == 2);
        String token = home.getSharedPreferences("FBTOKEN_PREF", Context.MODE_PRIVATE).getString("token", "");
        Map<String, String> registration = server.registrations().get(0);
        assertFalse(token.isEmpty());
        assertEquals(token, registration.get("reg"));
        assertEquals("com.obrovo.app", registration.get("w"));
        assertEquals("android", registration.get("d"));
        assertEquals("completed", ShadowLog.getLogsForTag("newTopicRef").get(0).msg);
    }
}

/*
 * Checks SplashScreen's timed exit: it shows the version and the logo, is still up 2900 ms after
 * creation and has finished by 3100 ms, recording the disclaimer as accepted and today's date in
 * the app's settings.
 */
package com.obrovo.app;

import static com.obrovo.app.StoreTestSupport.setting;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void splashShowsTheVersionThenAcceptsAndFinishes() {
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The version name followed by the version code in brackets.
        assertEquals("1.3.153 (153)", ((TextView) splash.findViewById(R.id.versionString)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.imgLogo)).getDrawable());

        // showing the logo's animations moves Robolectric's clock on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2900 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());
        assertEquals("_NULL_", setting("AcceptDisclaimer"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertEquals("Accepted", setting("AcceptDisclaimer"));
        assertEquals(DateFormat.format("yyyyMMdd", Calendar.getInstance()).toString(), setting("SplashLastDate"));
    }
}

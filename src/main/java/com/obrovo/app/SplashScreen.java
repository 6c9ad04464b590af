/*
 * Shows a splash layout with a logo that fades in while rising and a fixed version label, then
 * closes itself after a delay. On creation it reads the last splash date from the CommonLibrary
 * store. It also schedules a runnable that, after splashDelayMs, records the disclaimer as
 * accepted and saves today's date as yyyyMMdd before finishing.
 */
package com.obrovo.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class SplashScreen extends Activity {
    private static int splashDelayMs = 3000;
    private CommonLibrary library = new CommonLibrary();
    private void scheduleSplashExit() {
        library.openStore(getApplicationContext());
        String lastDate = library.loadValue("SplashLastDate").value;
        library.closeStore();
        // Taken when the splash starts rather than inside the runnable, so the saved date is that
        // day even if midnight passes during the delay.
        final String today = (String) DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The store is reopened here because it was closed right after the read above.
                library.openStore(getApplicationContext());
                library.saveValue("AcceptDisclaimer","Accepted","0");
                library.saveValue("SplashLastDate",today,"0");
                library.closeStore();
                finish();
            }
        }, splashDelayMs);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        scheduleSplashExit();
        TextView versionText = findViewById(R.id.versionString);
        ImageView logo = findViewById(R.id.imgLogo);
        logo.setAlpha(0.5f);
        logo.animate().alpha(1.0f).setDuration(2000);
        logo.animate().translationY(-50).setDuration(1000);
        versionText.setText("1.3.153 (153)");
    }
}

/*
 * Runs a camera code scanner in a full-screen activity and finishes with the ZXing result text.
 * Visibility of the action bar, the controls view and the system bars is driven by runnables
 * posted on one Handler. Each show or hide step removes the pending opposite runnable, so the
 * latest request wins. On API 23 and above, a denied camera permission makes the activity request
 * it and finish at once with RESULT_CANCELED. Otherwise the a_2 instance becomes the content view
 * and is registered as result handler in onResume.
 */
package com.obrovo.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;

import d.a.a.b.a_2;

/**
 * Returns the scanned code's text to the caller in the "result" extra. Controls hide automatically
 * 3000 ms after a touch.
 */
public class qrcodescan extends Activity implements a_2.b_2 {
    /**
     * All show and hide steps are posted to this one main-thread Handler, which lets
     * removeCallbacks cancel a pending opposite step.
     */
    private final Handler handler = new Handler();
    private View controlsView;
    private a_2 scannerView;
    private View contentView;
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        public void run() {
            // Immersive sticky mode hides the status and navigation bars until the user swipes
            // from an edge.
            contentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable showControlsRunnable = new Runnable() {
        public void run() {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };
    private final Runnable hideControlsRunnable = new Runnable() {
        public void run() {
            hideControls();
        }
    };

    View.OnTouchListener onTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            scheduleHideControls(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControls();
        }
    };
    private boolean controlsVisible;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Cancels any pending show and hides the system bars 300 ms later, after the controls are
     * gone.
     */
    private void hideControls() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }
    /**
     * Removing the pending hide first makes repeated calls restart the countdown: calls at 0 ms
     * and 1000 ms with a 3000 ms delay hide at 4000 ms.
     */
    private void scheduleHideControls(int delayMillis) {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delayMillis);
    }


    @Override
    public void a(Result result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",result.getText());
        setResult(Activity.RESULT_OK,returnIntent);
        scannerView.b();
        finish();
    }

    @SuppressLint("InlinedApi")
    private void showControls() {
        // Show the system bar
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        controlsVisible = true;

        // Schedule a runnable to show the controls after a delay
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showControlsRunnable, 300);
    }
    private void toggleControls() {
        // controlsVisible flips at once even though the view change is delayed, so quick taps
        // alternate correctly.
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodescan);
        // Starts true, so the first toggle or scheduled hide hides the controls.
        controlsVisible = true;
        controlsView =  findViewById(R.id.fullscreen_content_controls);
        contentView = findViewById(R.id.fullscreen_content);
        scannerView = new a_2(this);
        // The runtime check runs only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = b.g.e.a_2.a(getApplicationContext(),
                    android.Manifest.permission.CAMERA);
            // The permission dialog is requested, but the activity finishes straight away with
            // RESULT_CANCELED and an empty result, so the caller has to start the scan again after
            // permission is granted.
            if(permissionCheck == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.giveCamPermission), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        111);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","");
                setResult(Activity.RESULT_CANCELED,returnIntent);
                scannerView.b();
                finish();
            } else {

                setContentView(scannerView);
            }
        } else {
            setContentView(scannerView);
        }
        contentView.setOnClickListener(onClick);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Trigger the initial hideControls() shortly after the activity has been created, to briefly hint to the user that UI controls are available.
        super.onPostCreate(savedInstanceState);
        scheduleHideControls(100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        // Start camera on resume
        scannerView.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop camera on pause
        scannerView.b();
    }
}

/*
 * Reloads the activity's secondary webView when run; the activity field must be set first.
 */
package com.obrovo.app;

class WebViewReloader implements Runnable {
    HomeActivity activity;

    @Override
    public void run() {
        activity.webView.reload();
    }
}

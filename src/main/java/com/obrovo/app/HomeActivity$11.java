package com.obrovo.app;

class HomeActivity$11 implements Runnable {
    HomeActivity activity;

    @Override
    public void run() {
        activity.webView.reload();
    }
}

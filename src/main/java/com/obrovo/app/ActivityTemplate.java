package com.obrovo.app;

import android.app.Activity;

/**
 * The base of the app's activities: how deep the activity was opened (intentLevel), the group it
 * goes back to, and the callback that the HTTP dispatchers call by reflection.
 */
public class ActivityTemplate extends Activity {
    int intentLevel = 1;
    String backGroup = "";

    /**
     * Empty here; subclasses override it, and the dispatchers find it by this exact name and
     * signature.
     */
    public void HTTPRequestCallback(String response, String contentType, String sender) {
    }
}

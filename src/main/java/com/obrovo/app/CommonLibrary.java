/*
 * Gathers the app's shared helpers: a name/value settings table in a private SQLite database, site
 * addresses derived from one base URL, and device, screen, network, hashing and notification
 * utilities. The settings calls share one database handle, so openDatabase (or openStore) must run
 * before any read or write, and closeDatabase ends it. The Store-named methods only forward to the
 * Database-named ones. Each instance opens its own handle.
 */
package com.obrovo.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The app's shared helpers: one key/value settings store in SQLite, the site's addresses, and
 * device, screen and network facts. Every class makes its own instance.
 */
public class CommonLibrary {
    /** The store's site; the system property siteUrl points the app at another server. */
    public String siteUrl = System.getProperty("siteUrl", "https://www.store.example/");
    /**
     * Field initialisers run in order, so these copies take siteUrl as read when this instance was
     * built; a system property set later affects only instances made after it.
     */
    public String baseUrl = siteUrl;
    public String homeUrl = siteUrl;
    public String apiUrl = siteUrl;
    public String defaultBaseUrl = siteUrl;
    public String overrideBaseUrl = siteUrl;
    public boolean useOverrideBaseUrl = false;
    public String serverHost = "www.store.example";
    public String serverPort = "443";
    public String version = "1.3.153";

    /**
     * Set only by openDatabase, so a read or write before it fails on a null handle.
     */
    private SQLiteDatabase database;

    /** One stored setting; a name that was never written reads value "_NULL_". */
    public static class URLConnectionDataString {
        public String value;
        public String type;

        URLConnectionDataString(String value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    public void openDatabase(Context context) {
        database = context.openOrCreateDatabase("settings.db", Context.MODE_PRIVATE, null);
        // name is the primary key, so each setting has at most one row.
        database.execSQL("CREATE TABLE IF NOT EXISTS settings (name TEXT PRIMARY KEY, value TEXT, type TEXT)");
    }

    public URLConnectionDataString readSetting(String name) {
        // The name is a bound argument, so its text is matched literally.
        Cursor cursor = database.rawQuery("SELECT value, type FROM settings WHERE name = ?", new String[]{name});
        try {
            if (cursor.moveToFirst()) {
                return new URLConnectionDataString(cursor.getString(0), cursor.getString(1));
            }
            // A name with no row reads "_NULL_" for both value and type, not null, so callers
            // compare against that marker.
            return new URLConnectionDataString("_NULL_", "_NULL_");
        } finally {
            // Runs on both return paths, so the cursor is released whether or not a row was found.
            cursor.close();
        }
    }

    public void writeSetting(String name, String value, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("type", type);
        // CONFLICT_REPLACE makes a second write to the same name replace the row, so every write
        // acts as an upsert.
        database.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void closeDatabase() {
        database.close();
    }

    public void openStore(Context context) { openDatabase(context); }

    public URLConnectionDataString loadValue(String name) { return readSetting(name); }

    public void saveValue(String name, String value, String type) { writeSetting(name, value, type); }

    public void closeStore() { closeDatabase(); }

    public boolean isHttpAllowed() {
        return siteUrl.startsWith("http://");
    }

    public String getStartUrl(Context context) {
        return baseUrl + "bbappsA/";
    }

    public String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE;
    }

    public String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getMachineString(Context context) {
        // The device's ANDROID_ID from secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getWithString(Context context) {
        return context.getPackageName();
    }

    public int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public int dpToPx(Context context, int dp) {
        // Scales by display density and rounds, e.g. 16 dp at density 2.0 gives 32 px, and 3 dp at
        // 1.5 gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public boolean isConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network comes back as null, which counts as offline.
        return network != null && network.isConnected();
    }

    public boolean isOnline(Context context) { return isConnected(context); }

    /** MD5 of the text as 32 lower-case hex digits. */
    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so %032x pads back to 32 digits; signum 1 keeps
            // the digest positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so the checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String[] split(String text, String delimiter) {
        // Delegates to the POST dispatcher's splitter, which drops empty pieces between delimiters
        // but keeps a trailing one and returns an empty array for null.
        return new PostURLHTTPDispatcher().splitString(text, delimiter);
    }

    public void handleNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static Bitmap decodeBitmap(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void openAppSettings(Activity activity, String message) {
        // The toast explains the step before the system app-details screen for this package opens
        // on top.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}

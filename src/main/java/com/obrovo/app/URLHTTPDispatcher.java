/*
 * Fetches a URL with GET on a background AsyncTask and caches each successful Base64-encoded
 * response in the CommonLibrary store. The cache key is the URL lowercased, with the siteUrl
 * prefix removed. Unless forced, dispatch checks that store first: it answers at once from an
 * entry or starts a task when there is none. The task captures target, URLs and tag, adds
 * serverPort to the host, applies the base URL override and reads the body. onPostExecute caches
 * successes and calls the callback method by reflection, while onPreExecute cancels the task when
 * offline and reports "_ERROR_" itself, with a throttled toast.
 */
package com.obrovo.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class URLHTTPDispatcher  {
    HTTPDispatcher currentTask;
    Object callbackTarget;
    Context context;
    long lastRequestMillis;
    String requestUrl;
    String resolvedUrl;
    public void dispatch(Object callback, Context cb, String url,boolean isForce){
        callbackTarget = callback;
        context = cb;
        requestUrl = url;
        resolvedUrl = url;
        // For siteUrl S and url S plus "Page", resolvedUrl is "Page", and the cache key becomes
        // "page".
        if(url.startsWith(library.siteUrl)){
            resolvedUrl = resolvedUrl.substring(library.siteUrl.length(), url.length());
        }
        if(!isForce) {
            library.openStore(cb);
            CommonLibrary.URLConnectionDataString savedData = library.loadValue(resolvedUrl.toLowerCase());
            library.closeStore();
            // "_NULL_" is what the store returns for a missing key. A hit calls back
            // synchronously, before dispatch returns, with the cached type and the original url.
            if (savedData.value.equals("_NULL_")) {
                currentTask = new HTTPDispatcher();
                currentTask.execute(new String[]{url,"1"});
            } else {
                try {
                    callbackTarget.getClass().getDeclaredMethod(callbackMethodName, new Class[]{String.class, String.class, String.class}).invoke(callbackTarget, savedData.value, savedData.type, url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            currentTask = new HTTPDispatcher();
            currentTask.execute(new String[]{url,"1"});
        }
    }
    public void dispatch(Object callback, Context cb, String url,boolean isForce,String tag){
        // Must be set before delegating, because the task's onPreExecute, which runs inside
        // execute, copies it.
        callbackTag = tag;
        dispatch( callback,cb,url,isForce);
    }
    String callbackTag = "";
    String cookies = "";
    String callbackMethodName = "HTTPRequestCallback";
    private CommonLibrary library = new CommonLibrary();
    public URLHTTPDispatcher (){}

    private class HTTPDispatcher extends AsyncTask<String, Integer, String> {
        String responseData = "";
        String contentType = null;
        String callbackTag = "";
        // Kept per task, so a second dispatch cannot change where this answer goes.
        Object callbackTarget = URLHTTPDispatcher.this.callbackTarget;
        String requestUrl = URLHTTPDispatcher.this.requestUrl;
        String resolvedUrl = URLHTTPDispatcher.this.resolvedUrl;
        HttpURLConnection connection;
        InputStream in;
        ByteArrayOutputStream out2;
        private HTTPDispatcher (){
        }
        @Override
        protected String doInBackground(String... params) {
            if(!isCancelled()) {

                try {
                // For serverHost h and serverPort 8080, "//h/" becomes "//h:8080/". Only the host
                // directly followed by "/" is replaced, so a URL that already has a port is left
                // alone.
                String current = "//"+library.serverHost + "/";
                String replace = "//"+library.serverHost + ":" +library.serverPort +"/";
                params[0] = params[0].replace(current, replace);

                if(params[0].startsWith(library.defaultBaseUrl) && library.useOverrideBaseUrl ){
                    params[0] = library.overrideBaseUrl + params[0].substring(library.defaultBaseUrl.length(),params[0].length());
                }

                URL serverAddress = new URL(params[0]);

                connection = (HttpURLConnection) serverAddress.openConnection();

                try {
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    // The cookies come from the host of the final URL, after the port and base
                    // rewrites.
                    cookies = cm.getCookie(serverAddress.getHost());
                    if(cookies != null) {
                        connection.setRequestProperty("Cookie", cookies);
                    } else {
                        connection.setRequestProperty("Cookie", "");
                    }
                }catch (Exception sdf){
                    System.out.println(sdf.getMessage());
                }

                    // The tag copied in onPreExecute ends the User-Agent.
                    connection.setRequestProperty("User-Agent", System.getProperty("http.agent") + ";Android;launcher;mobile;" + "VEELABSJAVA/1.0/" + URLEncoder.encode(Base64.encodeToString(library.getDeviceInfo(context).getBytes(), Base64.DEFAULT)) + "; Mobile;ver" + library.version + "; " + callbackTag);

                    // With the subtraction after the read, this leaves lastRequestMillis holding the
                    // connect-and-read time in milliseconds.
                    lastRequestMillis = System.currentTimeMillis();
                    in = connection.getInputStream();

                    byte[] read = new byte[8192];
                    int count;
                    out2 = new ByteArrayOutputStream();
                    //now while read successfully store it in Bytearray
                    while ((count = in.read(read)) != -1) {
                        out2.write(read, 0, count);
                    }

                    responseData = Base64.encodeToString(out2.toByteArray(), Base64.DEFAULT);
                    contentType = connection.getContentType();
                    connection.disconnect();
                    in.close();
                    out2.close();
                    lastRequestMillis = System.currentTimeMillis() - lastRequestMillis;
                }catch (Exception e){
                    // Nothing is cached on this path; onPostExecute passes "_ERROR_" to the
                    // callback.
                    responseData = "_ERROR_";
                    contentType = "_ERROR_";
                    try {
                        connection.disconnect();
                        in.close();
                        out2.close();
                    }catch (Exception e2){}
                }
                return responseData;
            }
            // Reached only when onPreExecute cancelled the task. Exceptions while closing are
            // ignored, and AsyncTask calls onCancelled instead of onPostExecute, so this null is
            // never delivered.
            try {
            connection.disconnect();
            in.close();
            out2.close();
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
                if (responseData == "_ERROR_") {
                    try {
                        callbackTarget.getClass().getDeclaredMethod(callbackMethodName, new Class[]{String.class,String.class,String.class}).invoke(callbackTarget, responseData, contentType, requestUrl);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {

                    // Saved under the same key dispatch looks up, so the next non-forced dispatch
                    // of this URL answers from the store. The callback's third argument is
                    // requestUrl, the URL before any rewrite.
                    library.openStore(context);
                    library.saveValue(resolvedUrl.toLowerCase(),responseData,contentType);
                    library.closeStore();

                    try {
                        callbackTarget.getClass().getDeclaredMethod(callbackMethodName, new Class[]{String.class,String.class,String.class}).invoke(callbackTarget, responseData, contentType, requestUrl);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            }



        @Override
        protected void onPreExecute() {
            callbackTag = URLHTTPDispatcher.this.callbackTag;

            CookieSyncManager.createInstance(context);
            if(!library.isConnected(context)){
                library.openStore(context);
                long lastNoConnection = 0L;
                try{
                    // A missing or unparsable value leaves 0, so the first offline request always
                    // passes the 10000 ms check.
                    lastNoConnection = Long.valueOf(library.loadValue("lastNoConnection").value);
                } catch (Exception e){

                }
                library.closeStore();
                // The toast shows only when more than 10000 ms have passed since the last recorded
                // offline time. The time is updated only in that case, so repeated offline
                // requests within 10 s stay silent.
                if(System.currentTimeMillis() - lastNoConnection > 10000) {
                    if(showErrorToast){
                        Toast.makeText(context, context.getResources().getString(R.string.app_name) + " : " + context.getResources().getString(R.string.pleaseCheckInternet), Toast.LENGTH_LONG).show();
                    }
                    library.openStore(context);
                    library.saveValue("lastNoConnection", String.valueOf(System.currentTimeMillis()), "0");
                    library.closeStore();
                }


                // Cancelling before doInBackground makes isCancelled() true there. Because
                // onPostExecute will not run, the error is reported right here.
                cancel(true);

                try {
                    callbackTarget.getClass().getDeclaredMethod(callbackMethodName, new Class[]{String.class,String.class,String.class}).invoke(callbackTarget, "_ERROR_","_ERROR_", requestUrl);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            super.onPreExecute();
        }
    }
    /**
     * Governs only the offline toast; the offline timestamp is still recorded when this is false.
     */
    boolean showErrorToast = true;
}

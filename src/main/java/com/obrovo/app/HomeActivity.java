/*
 * Hosts the app's shop pages in two WebViews: mainWebView shows the storefront with
 * pull-to-refresh, link routing, sharing, downloads and file uploads, while webView is a secondary
 * view fed by library.getStartUrl and by activity results. Native actions are started with
 * startActivityForResult or permission requests. Their answers come back to onActivityResult or
 * onRequestPermissionsResult by request code, where the waiting WebView callback or page
 * continues. State between pages and between stacked instances travels through settings in
 * library's database, such as finishUntilLevel, getWebOpen and getReopenData, which onResume reads
 * and clears; for that reason onResume is also called directly after logout, notifications and
 * login-status checks. Push-token registration and Google sign-in reach the server through URL
 * requests and a form post.
 */
package com.obrovo.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import c.a.a.a.h.c_2;
import c.a.a.a.h.e;
import c.a.a.a.h.g;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Implements the search-query, touch and spinner-selection listener interfaces; the query-change
 * and touch handlers return false so default handling continues.
 */
public class HomeActivity extends ActivityTemplate implements SearchView.OnQueryTextListener, View.OnTouchListener, AdapterView.OnItemSelectedListener {
    /**
     * Opened in onCreate on the "FBTOKEN_PREF" file, where the push token is kept under "token";
     * the Firebase listener writes each fresh token to the same file.
     */
    SharedPreferences prefs;

    /**
     * Its enabled state is switched on every touch-down in mainWebView. The main client turns its
     * spinner on at each navigation and off when the current URL finishes or fails.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Kept as a field so onResume can call onRefresh directly when the last load failed, not only
     * when the user pulls.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Comes from the "overrideURL" extra or, when that is absent, becomes library.baseUrl +
     * "bbappsA/". dispatchRequest loads it, and onResume derives its "read" setting key and the
     * visible flag from it.
     */
    String startUrl;
    /**
     * Secondary view: it gets library.getStartUrl on a plain start and the "params" URL of request
     * codes 101 to 104, and it is blanked whenever either client reports an error.
     */
    WebView webView;
    /**
     * Primary storefront view; all its navigations pass through HelloWebViewMainClient.
     */
    WebView mainWebView;
    private GoogleSignInClient signInClient;
    /**
     * Set false by either client's onReceivedError and back to true whenever a navigation is
     * intercepted; while it is false, onResume and a pull go back in history instead of reloading.
     */
    private boolean loadSucceeded = true;
    /**
     * Holds "file:" plus the absolute path of the temp file made for a camera capture; the 5462
     * branch of onActivityResult parses it when the chooser returns no data.
     */
    private String photoPath;
    /**
     * Answered and cleared in the request-code 1 branch of onActivityResult, which returns early
     * while it is null.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Callback of the page's file input while the 5462 chooser is open; it receives exactly one
     * answer, null on cancel, and is then cleared.
     */
    private ValueCallback<Uri[]> chooserCallback;
    /**
     * Starts as the stored token ("" when none) and is replaced when Firebase reports a new one;
     * every finished main page sends it URL-encoded to getSC.cfm.
     */
    String token;
    /**
     * Shown by dispatchRequest and hidden again at the start of HTTPRequestCallback and in
     * onCreate.
     */
    FrameLayout uploadIndicator;
    /**
     * Pending upload callback for request codes 100 and 3454; both branches clear it after
     * answering.
     */
    public ValueCallback<Uri[]> uploadCallback;
    /**
     * Starts true, turns false in onStop and is recomputed in onResume, where it is false while
     * startUrl has "?viewcomment". The broadcast receiver acts on MANUAL and REFRESHLIST only
     * while it is true.
     */
    private boolean visible = true;
    /**
     * Target of a camera capture read back in the 3454 branch; that branch returns without
     * answering when it is null.
     */
    private Uri photoUri;
    private HomeActivityReceiver receiver;
    /**
     * Created without items in onCreate; the logout path calls notifyDataSetChanged on it.
     */
    private SampleAdapter adapter;

    /**
     * Each settings read or write in this class is bracketed by openDatabase and closeDatabase on
     * this instance.
     */
    private CommonLibrary library = new CommonLibrary();
    private CookieManager cookieManager;
    private CharSequence title;
    private URLHTTPDispatcher dispatcher;
    /**
     * Fallback result for request code 1 when the launched activity returns RESULT_OK without an
     * intent.
     */
    private Uri defaultUri = null;
    /**
     * Overwritten in onCreate by the "notification" extra, so it is null when the extra is absent.
     * When non-empty it goes through Integer.parseInt, which throws on a non-numeric value.
     */
    String notification = "";
    String notificationUrl = "";
    /**
     * Passed to releasePlayer on page starts, navigations, back presses and onStop; releasePlayer
     * swallows whatever exception a null player raises.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Text form of the image orientation tag read in the 3454 branch, parsed there to choose a
     * rotation.
     */
    String orientation = "0";
    /**
     * Path or URI text of the last image handled by the 1123 and 3454 branches; in the 3454 branch
     * its final value becomes the URI handed to the page.
     */
    String imagePath = "unknown";

    /**
     * Both counters are reset by notifyWebFinished. onResume writes the "read" setting of
     * "?ainfo=" and "?other1=" pages only while reopenCount is 0.
     */
    private int pendingCount = 0;
    private int reopenCount = 0;
    /**
     * Stops and then releases the player. Any exception, such as from a null or already released
     * player, is swallowed, so repeated calls on the same field do not throw.
     */
    void releasePlayer(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        }catch(Exception ne){

        }

    }//releasePlayer

    /**
     * Called when the main view navigates to a login page or a logout link. The chained call on
     * signInClient gets a completion listener that does nothing, so the outcome is neither checked
     * nor reported.
     */
    private void signOutGoogle() {
        signInClient.j().a(this, new c_2<Void>() {
            @Override
            public void a(g<Void> task) {
            }
        });

    }
    /**
     * A null account, which handleSignInResult passes on failure, does nothing. Otherwise four
     * values from the account become a form body that mainWebView posts to the server's sign-in
     * address, so the response replaces the current page.
     */
    private void loginWithGoogle(GoogleSignInAccount acct){
        if(acct != null){
            String displayName = acct.i();
            String email = acct.j();
            String idToken = acct.p();
            Uri profilePhoto = acct.q();
            String postContent = null;
            try {

                // Each value is encoded with URLEncoder in UTF-8, so "a b@c" becomes "a+b%40c" and
                // an "&" inside a value becomes "%26" instead of splitting the body; the fields
                // are l_email, l_name, l_id and l_image.
                postContent = "l_email=" + URLEncoder.encode(email, "UTF-8") + "&l_name=" + URLEncoder.encode(displayName, "UTF-8")  + "&l_id=" + URLEncoder.encode(idToken, "UTF-8") + "&l_image=" + URLEncoder.encode(profilePhoto.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // postUrl sends the bytes as the request body; after URL encoding the body is plain
            // ASCII, so the default charset used by getBytes does not alter it.
            mainWebView.postUrl("https://www.store.example/SingSignIn/Google/?LoginNow", postContent.getBytes());
        }
    }

    /**
     * Receives the task built in the 12673 branch of onActivityResult. An ApiException is logged
     * with its status value and turned into loginWithGoogle(null), so a failed sign-in leaves the
     * page as it is.
     */
    private void handleSignInResult(g<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.a(ApiException.class);
            // Signed in successfully
            loginWithGoogle(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("FW", "signInResult:failed code=" + e.a());
            loginWithGoogle(null);
        }
    }

    /**
     * Returning false leaves text-change handling to the SearchView itself.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Toggling the soft input on submit hides the keyboard when it is shown and shows it when
        // hidden; returning false keeps the SearchView's own submit handling.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

        return false;
    }

    /**
     * Empties the scrollLayout container, replays backGroup through HTTPRequestCallback when it is
     * non-empty, then reloads startUrl through dispatchRequest.
     */
    private void refreshList(){
        LinearLayout scrollLinear = findViewById(R.id.scrollLayout);
        scrollLinear.removeAllViews();
        if(backGroup.length()>0){
            // The Base64 text of backGroup stands in as the response. With a "text/html" type and
            // a sender without "?logout=", HTTPRequestCallback takes its else branch, which
            // appends the white spacer and runs any notification handling.
            String parsedURL = Base64.encodeToString(backGroup.getBytes(),Base64.DEFAULT);
            HTTPRequestCallback(parsedURL,"text/html; JUSTGOBACK","bbappsa/?news=");
        }

        // The flag is true when startUrl contains any of the listed markers, for example one
        // ending in "?catid=5"; a plain "bbappsA/" start gives false.
        dispatchRequest( startUrl.contains("?viewcomment") || startUrl.contains("?catid")  || startUrl.contains("needrealtime2") || startUrl.contains("searchart") || startUrl.contains("searchprodz") || startUrl.contains("trackorderz") || startUrl.contains("search") || startUrl.contains("viewnewscomment") || startUrl.contains("viewstatz") || startUrl.contains("cathz") || startUrl.contains("cathzid") || startUrl.contains("searchprodz") || startUrl.contains("searchprodzlist"));

    }//refreshList

    /**
     * Handler for responses; dispatchRequest passes this activity to URLHTTPDispatcher, and
     * refreshList calls it directly. It first hides the upload indicator, and any exception thrown
     * below finishes the activity.
     */
    @Override
    public void HTTPRequestCallback(String response, String contentType, String sender) {
        try {
            uploadIndicator.setVisibility(View.GONE);
            LinearLayout scrollLinear = findViewById(R.id.scrollLayout);
            // A failed request whose sender carries "&cpage=" only hides the progress bar tagged
            // "moreButtonOnProgress" and clears its tag. If no view has that tag, the exception
            // that follows ends in finish() below.
            if (response.equals("_ERROR_") && sender.contains("&cpage=")) {
                ProgressBar moreProgress = (ProgressBar) scrollLinear.findViewWithTag("moreButtonOnProgress");
                moreProgress.setVisibility(View.INVISIBLE);
                moreProgress.setTag(null);
                return;
            }
            if (contentType.contains("text")) {
                // A logout response wipes the stored profile, then sets finishUntilLevel to 1 and
                // calls onResume. That call finishes this instance when its intentLevel is above 1
                // (for example 3, since 1 < 3) and resets the setting to 0 when intentLevel is 1.
                if (sender.contains("?logout=")) {
                    // Every profile key is written as an empty value inside one open/close pair.
                    library.openDatabase(getApplicationContext());
                    library.writeSetting("islogin", "", "0");
                    library.writeSetting("userid", "", "0");
                    library.writeSetting("namauser", "", "0");
                    library.writeSetting("membersince", "", "0");
                    library.writeSetting("email", "", "0");
                    library.writeSetting("phonenumber", "", "0");
                    library.writeSetting("datebirth", "", "0");
                    library.writeSetting("monthbirth", "", "0");
                    library.writeSetting("yearbirth", "", "0");
                    library.writeSetting("thumbads", "", "0");
                    library.writeSetting("statprofz", "", "0");
                    library.writeSetting("dcoin", "", "0");
                    library.closeDatabase();
                    // finishUntilLevel is written in a separate open/close pair, after the profile
                    // has been cleared.
                    library.openDatabase(getApplicationContext());
                    library.writeSetting("finishUntilLevel", "1", "0");
                    library.closeDatabase();
                    onResume();
                    adapter.notifyDataSetChanged();
                    String logoutMessage = getResources().getString(R.string.successLogout);
                    // The dialog cannot be cancelled, so only OK dismisses it, and OK runs
                    // onResume a second time.
                    new AlertDialog.Builder(this).setTitle(R.string.app_name)
                            .setMessage(logoutMessage.trim())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HomeActivity.this.onResume();
                                }
                            }).setCancelable(false).create().show();
                    uploadIndicator.setVisibility(View.GONE);
                } else {
                    // A 20dp-high white spacer is appended to scrollLayout for every text response
                    // other than logout.
                    Space space = new Space(getApplicationContext());
                    space.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, library.dpToPx(getApplicationContext(), 20)));
                    space.setBackgroundColor(Color.parseColor("#Ffffff"));
                    scrollLinear.addView(space);
                    // Same notification handling as at the end of onCreate: the numeric id goes to
                    // handleNotification, a target URL longer than two characters is stored as
                    // getReopenData, and finishUntilLevel 1 makes onResume close instances above
                    // level 1.
                    if (notification != null && notification.length() > 0) {
                        library.handleNotification(getApplicationContext(), Integer.parseInt(notification));
                        library.openDatabase(getApplicationContext());
                        if (notificationUrl.length() > 2) {
                            library.writeSetting("getReopenData", notificationUrl, "0");
                        }
                        library.writeSetting("finishUntilLevel", "1", "0");
                        library.closeDatabase();
                        onResume();
                    }
                }
            } else if (contentType.contains("_ERROR_")) {
                // Error content types return without changes; other non-text types also fall
                // through doing nothing.
                return;
            }
        } catch (Exception e) {
            finish();
        }
    }//HTTPRequestCallback

    /**
     * Registered in onCreate for "com.obrovo.app.CallToHomeActivity" and unregistered in
     * onDestroy. MANUAL broadcasts rerun notifyWebFinished, REFRESHLIST broadcasts rebuild the
     * list, and any exception is dropped.
     */
    public class HomeActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if(intent.getBooleanExtra("MANUAL",false)){
                    // Ignored while the activity is stopped, since onStop clears visible.
                    if(visible){ notifyWebFinished(); }
                }else{
                    if(intent.getBooleanExtra("REFRESHLIST",false)){
                        if(visible){refreshList();}
                        // onResume marks "?viewcomment" pages as not visible, so this second check
                        // lets such a page refresh anyway; if visible is still true for one,
                        // refreshList runs twice.
                        if(startUrl.contains("?viewcomment")){
                            refreshList();
                        }
                    }
                }
            }catch(Exception onsReceiverErr){}
        }
    }//HomeActivityReceiver

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the indicator and starts a new URLHTTPDispatcher for startUrl, passing this activity;
     * HTTPRequestCallback is the override that hides the indicator again.
     */
    private void dispatchRequest(Boolean refreshIcon){
        uploadIndicator.setVisibility(View.VISIBLE);
        dispatcher = new URLHTTPDispatcher();
        dispatcher.dispatch(this, getApplicationContext(), startUrl, false);
    }//dispatchRequest

    private void setupFirstLaunch(int pendingPost){
    }

    /**
     * Each of these three loads a fixed page under library.homeUrl into mainWebView; onResume
     * calls them when the getWebOpen setting holds SHOPPINGCART, SEARCH or WISHLIST.
     */
    void openShoppingCart(){ mainWebView.loadUrl(library.homeUrl + "vcart.cfm"); }

    void openSearch(){ mainWebView.loadUrl(library.homeUrl + "vsearch.cfm"); }

    void openWishlist(){ mainWebView.loadUrl(library.homeUrl + "vwishlist.cfm"); }

    /**
     * The intent from signInClient is started with request code 12673, which onActivityResult
     * routes to handleSignInResult.
     */
    private void startGoogleSignIn(){
        Intent signInIntent = signInClient.h();
        startActivityForResult(signInIntent, 12673);
    }


    /**
     * Names the file from the current time in hex; 255 ms, for example, gives the prefix
     * "JPEG_ff_". createTempFile adds a unique part plus ".jpg" inside the app's external files
     * directory. An IOException reaches the caller, which then leaves the camera out of the
     * chooser.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = Long.toHexString(System.currentTimeMillis());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps the title in a field and shows it on the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        getActionBar().setTitle(this.title);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }//onConfigurationChanged

    /**
     * Each request code matches one launch: 5462 the chooser of onShowFileChooser, 12673 Google
     * sign-in, 5894 the QR scanner, 100 and 3454 the uploadCallback flows, 1 the fileCallback
     * flow, 1123 an image result that is shared again, and 101 to 104 results carrying a URL in
     * "params".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 5462) {
            Uri[] result = null;
            // A cancelled or failed chooser yields null, which is still delivered so the page's
            // file input is released.
            if (resultCode != RESULT_OK) {
                result = null;
            } else {
                // When the result carries no data URI, as after a capture into EXTRA_OUTPUT, the
                // "file:" path saved in photoPath before launch is used instead.
                if (intent == null || intent.getData() == null){
                    //take spontaneous
                    String dataString = photoPath;
                    if (dataString != null) {
                        result = new Uri[]{
                                Uri.parse(dataString)
                        };
                    }

                } else {
                    //check upload
                    String dataString = intent.getDataString();
                    // A picked document comes back as the intent's data string, parsed into a
                    // one-element array.
                    if (dataString != null) {
                        result = new Uri[]{
                                Uri.parse(dataString)
                        };
                    }
                }
            }
            // Cleared right after answering so that the next onShowFileChooser does not answer it
            // a second time.
            chooserCallback.onReceiveValue(result);
            chooserCallback = null;
            return;
        } else if (requestCode == 1) {
            if (null == fileCallback) return;
            Uri result = null;
            try {
                if (resultCode == RESULT_OK) {
                    // RESULT_OK without an intent yields defaultUri, and any other result code
                    // leaves null. An exception here is swallowed, so null is still delivered.
                    result = intent == null ? defaultUri : intent.getData();
                }
            } catch (Exception e) {
            }
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode==1123){

            // Only a RESULT_OK intent with data continues; otherwise nothing is shared.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            if (result != null) {
                if (result.getScheme().compareTo("content") == 0) {
                    Cursor cursor = getContentResolver().query(result, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                        cursor.close();
                    }
                } else if (result.getScheme().compareTo("file") == 0) {
                    imagePath = URLDecoder.decode(result.getEncodedSchemeSpecificPart());
                }

                File mediaFile= new File(imagePath);

                // The file is turned into a URI under the authority "<package name>.provider"
                // before it goes into the share intent.
                Uri photoURI = b.g.e.b_2.a(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",mediaFile);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text2Share));
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                // The read grant lets the receiving app open the content URI without holding its
                // own storage permission.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // startActivity throws when no app accepts the share; the toast reports that case
                // instead.
                try {
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
                }

            }//result > null


        }else if(requestCode == 101 && resultCode == RESULT_OK){
            // Codes 101 to 104 behave the same: on RESULT_OK the URL in the "params" extra is
            // loaded into the secondary webView.
            webView.loadUrl(intent.getStringExtra("params"));
        }else if(requestCode == 102 && resultCode == RESULT_OK){
            webView.loadUrl(intent.getStringExtra("params"));
        }else if((requestCode == 103) && (resultCode == RESULT_OK)){
            webView.loadUrl(intent.getStringExtra("params"));
        }else if((requestCode == 104) && (resultCode == RESULT_OK)){
            webView.loadUrl(intent.getStringExtra("params"));


        }else if((requestCode == 5894) && (resultCode == RESULT_OK)){ // result from QRSCAN
            // The scanned text is appended as resultText after URLEncoder encoding, so "a b&c" is
            // sent as "a+b%26c".
            String result = intent.getStringExtra("result");
            mainWebView.loadUrl(library.homeUrl + "qrlink.cfm?resultText=" + URLEncoder.encode(result).replaceAll(" ", "%20"));


        }else if (requestCode == 100){
            // On LOLLIPOP and later the chooser result is converted by parseResult. The callback
            // is cleared on every path except the early return when none is pending.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if(uploadCallback==null){return;}
                uploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            uploadCallback=null;
        }else if(requestCode == 3454){ //take spontaneous
            // After a capture into photoUri, the image is scaled, rotated by its orientation tag
            // and written as a JPEG into the cache directory, and then a URI built from imagePath
            // is delivered to uploadCallback.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                // Returns here without answering or clearing uploadCallback.
                if(photoUri == null){return;}
                if (resultCode == RESULT_OK && photoUri != null) {
                    // The scan broadcast and notifyChange make the new picture known to the media
                    // index and to observers of photoUri.
                    Intent intentx;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intentx = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intentx.setData(photoUri);
                    } else {
                        intentx = new Intent(Intent.ACTION_MEDIA_MOUNTED, photoUri);
                    }
                    sendBroadcast(intentx);
                    getContentResolver().notifyChange(photoUri, null);
                    ContentResolver cr = getContentResolver();
                    try{
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, photoUri);
                        if(photoUri.getScheme().compareTo("content")==0){
                            Cursor cursor = getContentResolver().query(photoUri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            if(cursor.moveToFirst()){
                                // For a content URI the query only checks that a row exists;
                                // imagePath is then set to the fixed "Pic.jpg" path under the
                                // external storage root.
                                imagePath = Environment.getExternalStorageDirectory() + "/Pic.jpg";
                                cursor.close();
                            }
                        } else if(photoUri.getScheme().compareTo("file")==0) {
                            // For a file URI the still-encoded scheme-specific part becomes the
                            // path.
                            imagePath = photoUri.getEncodedSchemeSpecificPart();
                        }
                        //for rotating of the image
                        orientation = readImageOrientation(imagePath);
                        Matrix matrix = new Matrix();
                        // readImageOrientation gives "0" when the file cannot be read, and gives
                        // null when the tag is missing; parseInt then throws and the fail2Load
                        // toast below runs. Values 3, 6 and 8 rotate by 180, 90 and -90 degrees,
                        // and any other value leaves the matrix as identity.
                        switch(Integer.parseInt(orientation))
                        {
                            case 3:     matrix.postRotate(180);
                                break;
                            case 6:
                                matrix.postRotate(90);
                                break;
                            case 8:
                                matrix.postRotate(-90);
                                break;
                            default:

                                break;
                        }


                        // Width is forced to 1024 with the aspect ratio kept: a 4000x3000 photo
                        // becomes 1024x768, and a 3000x4000 one becomes 1024x1365 after the int
                        // cast of 1365.33.
                        Bitmap bmpScaledSize = Bitmap.createScaledBitmap(bitmap,1024,(int)(bitmap.getHeight()*(1024.0/bitmap.getWidth())),true);
                        // Applying the matrix while copying swaps the sides for quarter turns, so
                        // 1024x768 with orientation 6 comes out as 768x1024.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmpScaledSize, 0, 0, bmpScaledSize.getWidth(), bmpScaledSize.getHeight(), matrix, true);


                        try {
                            // The copy goes to the cache directory under a hex time name at JPEG
                            // quality 80. A failure here is only printed, and the URI passed on
                            // below does not depend on this file.
                            File file = new File(getCacheDir(),Long.toHexString(System.currentTimeMillis()) + ".jpg");
                            FileOutputStream filesOut = new FileOutputStream(file);
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,80,filesOut);
                            // imagePath becomes "file:" plus photoUri's path, and that value is
                            // what the page receives below.
                            imagePath = "file:" + photoUri.getPath();
                            filesOut.flush();
                            filesOut.close();
                        }catch (Exception eSave){eSave.printStackTrace();}


                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.fail2Load), Toast.LENGTH_SHORT).show();
                    }
                }

                Uri[] result = { Uri.parse(imagePath) };
                uploadCallback.onReceiveValue(result);
            }
            uploadCallback=null;

        }else if (requestCode == 12673) {
            // getSignedInAccountFromIntent builds the task from the returned intent, and
            // handleSignInResult either posts the login or logs the failure.
            g<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }

    }//onActivityResult

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createInstance must run before the CookieSyncManager.getInstance calls in onResume and
        // onPause, which throw when no instance exists.
        CookieSyncManager.createInstance(this);

        prefs = getSharedPreferences("FBTOKEN_PREF", Context.MODE_PRIVATE);
        // A missing token reads as ""; the Firebase listener below replaces both the field and the
        // stored value once a token arrives.
        token = prefs.getString("token","");
        // The cipher's two 16-character arguments are cut from the lowercased hash of the hash of
        // library.version plus "EOF-ID": characters 0 to 15 and 16 to 31. The hash text therefore
        // has to be at least 32 characters long.
        String EOF1 = library.hash(library.version + "EOF-ID");
        AesCipher keyedCipher = new AesCipher (library.hash(EOF1).toLowerCase().substring(0,16),library.hash(EOF1).toLowerCase().substring(16,32));
        String encoded_token = "";
        try {
            // The encrypted token travels as hex inside the user agent's "ft/…/ft;" section; on
            // any failure it stays "", giving "ft//ft;".
            encoded_token = AesCipher.bytesToHex(keyedCipher.encrypt(token));
        } catch (Exception e) {

        }

        // The builder starts from the GoogleSignInOptions constant and is finished before
        // getClient turns it into the client that startGoogleSignIn and signOutGoogle use.
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.q);
        optionsBuilder.b();
        optionsBuilder.a("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        GoogleSignInOptions googleSignInOptions = optionsBuilder.a();
        // Build a GoogleSignInClient with these options
        signInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        // Cookies are accepted so sessions set by pages persist across views and reach
        // DownloadManager requests, which copy them.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both extras may be null; notification is null-checked below, and notificationUrl is read
        // only when notification is non-empty or after its own null check.
        notification = getIntent().getStringExtra("notification");
        notificationUrl = getIntent().getStringExtra("nURL");

        // Defaults to 1, the level at which onResume resets finishUntilLevel instead of finishing.
        intentLevel = getIntent().getIntExtra("intentLevel",1);

        // Null here means a plain start; it is replaced further down with library.baseUrl +
        // "bbappsA/".
        startUrl = getIntent().getStringExtra("overrideURL");


        backGroup = getIntent().getStringExtra("backGroup");
        // Normalized to "" so that refreshList can call length() on it.
        if(backGroup==null){backGroup="";}


        setContentView(R.layout.activity_home);
        adapter = new SampleAdapter();

        // When a token result arrives, the listener stores the token in the field and in
        // "FBTOKEN_PREF". It then passes "all" to the messaging instance, logs the completion of
        // that task, and reports the token to the server.
        FirebaseInstanceId.k().b().a(this, new e<InstanceIdResult>() {
            @Override
            public void a(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.a();

                Log.e("newToken","received");
                token=newToken;
                SharedPreferences pref1 = getSharedPreferences("FBTOKEN_PREF", Context.MODE_PRIVATE);
                // Creating editor to store values to shared preferences
                SharedPreferences.Editor editor = pref1.edit();
                // Adding all values to editor
                editor.putString("token",newToken);
                // Saving the data to the shared preferences
                editor.apply();
                FirebaseMessaging messaging = FirebaseMessaging.a();

                messaging.a("all").a(new c_2<Void>(){
                    @Override
                    public void a(g<Void> t){
                        Log.d("newTopicRef","completed");
                    }
                });
                String deviceString = "android";
                // deviceString is "bb" only when the device name contains the tested substring;
                // otherwise it stays "android".
                if (library.getDeviceName(getApplicationContext()).contains("BlackBerry")) { deviceString = "bb"; }
                String withString = library.getWithString(getApplicationContext());
                String machineString = library.getMachineString(getApplicationContext());

                // Each of the four values is URL-encoded before it is appended, giving the shape
                // andropush_dm.cfm?reg=…&w=…&m=…&d=….
                String regString = library.baseUrl + "andropush_dm.cfm?reg=" + URLEncoder.encode(newToken) + "&w=" + URLEncoder.encode(withString) + "&m=" + URLEncoder.encode(machineString) + "&d=" + URLEncoder.encode(deviceString);
                Log.e("regString","registering device");

                // The same registration URL is requested twice: once through a new
                // URLHTTPDispatcher and once through an InetTrigger whose response is only logged.
                dispatcher = new URLHTTPDispatcher();
                dispatcher.dispatch(this,getApplicationContext(),regString,true,"");

                InetTrigger regThread = new InetTrigger(getApplicationContext(),regString,true);
                regThread.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                    @Override
                    public void onURLLoaded(String response,String encoding,String sender) {
                        Log.e("regString",response + " " + encoding);
                    }
                });
                regThread.start();


            }
        });

        // Skipped when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            setupFirstLaunch(0);
        }//savedInstanceState


        webView = findViewById(R.id.webView01);
        webView.setWebViewClient(new HelloWebViewClient());
        webView.setWebChromeClient(new HelloWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // The suffix joins a fixed app marker and the URL-encoded Base64 of library.getDeviceInfo;
        // Base64.DEFAULT ends with a newline, sent as "%0A", and "=" padding becomes "%3D". Then
        // come the screen size such as "720x1280", library.version after "ver", and the hex token
        // between "ft/" and "/ft;". mainWebView gets the same suffix.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() +  ";Android; EXAMPLEJWEB/1.3/FullScr/SSI;/" + URLEncoder.encode(Base64.encodeToString(library.getDeviceInfo(getApplicationContext()).getBytes(), Base64.DEFAULT))  + "/" + library.getScreenWidth(this) + "x" + library.getScreenHeight(this) + "; " + "Mobile;ver" + library.version + ";ft/" + encoded_token + "/ft;");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources on LOLLIPOP and
            // later.
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Taps request focus so that inputs in the page receive key events; returning false keeps
        // the WebView's own touch handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_DOWN:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        uploadIndicator = findViewById(R.id.indi_upload);
        uploadIndicator.setVisibility(View.GONE);

        receiver = new HomeActivityReceiver();
        IntentFilter intentFilter = new IntentFilter("com.obrovo.app.CallToHomeActivity");
        registerReceiver(receiver,intentFilter);

        // Plain start without "overrideURL": the splash screen is shown unless the app was opened
        // from a notification, startUrl is set, the secondary view loads library.getStartUrl, and
        // a MANUAL broadcast is sent with action "com.obrovo.app.AlarmReceiver".
        if(startUrl == null){
            library.openDatabase(getApplicationContext()); /*Initiating RDB*/ String SplashLastDate = library.readSetting("SplashLastDate").value; library.closeDatabase();
            if(notification == null){
                // only on a manual start, not when opened from a notification
                Intent splashIntent = new Intent(getApplicationContext(),SplashScreen.class);
                startActivity(splashIntent);
            }//notification
            startUrl = library.baseUrl + "bbappsA/";


            webView.loadUrl(library.getStartUrl(getApplicationContext()));

            try {
                Intent intent = new Intent();
                intent.setAction("com.obrovo.app.AlarmReceiver");
                intent.putExtra("MANUAL", true);
                sendBroadcast(intent);
            } catch (Exception es) {}
        }

        mainWebView = findViewById(R.id.webMain);
        mainWebView.setWebViewClient(new HelloWebViewMainClient());
        mainWebView.setWebChromeClient(new HelloWebChromeClient());

        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.getSettings().setDisplayZoomControls(false);
        // File and content access let the main view load local files and content URIs.
        mainWebView.getSettings().setAllowFileAccess(true);
        mainWebView.getSettings().setAllowContentAccess(true);
        mainWebView.getSettings().setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // chromium, enable autoplay
            mainWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mainWebView.getSettings().setUserAgentString(mainWebView.getSettings().getUserAgentString() +  ";Android; EXAMPLEJWEB/1.3/FullScr/SSI;/" + URLEncoder.encode(Base64.encodeToString(library.getDeviceInfo(getApplicationContext()).getBytes(), Base64.DEFAULT))  + "/" + library.getScreenWidth(this) + "x" + library.getScreenHeight(this) + "; " + "Mobile;ver" + library.version + ";ft/" + encoded_token + "/ft;");

        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // pull-to-refresh only from the top eighth of the screen
                        int displayHeight = getResources().getDisplayMetrics().heightPixels;
                        // With a 1600 px display the limit is 200 px: a touch at raw y=150 enables
                        // refresh, and one at y=400 disables it.
                        if (motionEvent.getRawY() <= (displayHeight / 8)) {
                            swipeRefresh.setEnabled(true);
                        } else {
                            swipeRefresh.setEnabled(false);
                        }

                    }
                    // ACTION_DOWN has no break and falls through here, so both down and up reach
                    // the focus request below; every other action returns false without it.
                    case MotionEvent.ACTION_UP:

                        break;
                    default:
                        return false;
                }
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                return false;
            }
        });

            // A download link stops the refresh spinner and hands the URL to DownloadManager,
            // unless storage checks below TIRAMISU come back PERMISSION_DENIED.
            mainWebView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, final String mimetype,
                                            long contentLength) {
                    swipeRefresh.setRefreshing(false);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below TIRAMISU, either storage check returning PERMISSION_DENIED
                        // requests both permissions with code 1123 and shows a toast. This tap
                        // then starts no download, and onRequestPermissionsResult does not start
                        // one either.
                        if ( (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) || (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) ) {
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1123);
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.giveStoragePermission),Toast.LENGTH_LONG).show();
                        }else{
                            startDownload(url, userAgent, contentDisposition, mimetype);
                        }
                    }else{
                        startDownload(url, userAgent, contentDisposition, mimetype);
                    }

                }//DownloadListener

                // The request copies the WebView cookies for this URL and its user agent, so the
                // server sees the same session. It names the file with URLUtil.guessFileName (a
                // URL ending in "/report.pdf" gives "report.pdf"), saves it to the public
                // Downloads folder, and keeps a notification shown during and after the download.
                private void startDownload(String url, String userAgent, String contentDisposition, String mimetype) {
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    request.setMimeType(mimetype);
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription(getResources().getString(R.string.downloadFile));
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.downloadFile), Toast.LENGTH_LONG).show();
                }//startDownload
            });


        if(getIntent().getData() != null) {

            android.net.Uri data = getIntent().getData();
            String uriForWebView = String.valueOf(data).replace("obrovo://","https://");
            uriForWebView = uriForWebView.replace("http://openinapp.","https://www.");
            uriForWebView = uriForWebView.replace("https://openinapp.","https://www.");

            if (isWebUrl(uriForWebView)) {
                mainWebView.loadUrl(uriForWebView);
            } else {
                mainWebView.loadUrl(library.homeUrl);
            }

            Log.v("intentData","intentData : " + uriForWebView);
        }else{
            // Without a deep link, a notification URL longer than two characters with an http or
            // https scheme is opened; anything else loads library.homeUrl.
            if( (notificationUrl != null) && (notificationUrl.length() > 2) && isWebUrl(notificationUrl) ){
                    mainWebView.loadUrl(notificationUrl);
            }else{
                mainWebView.loadUrl(library.homeUrl);
            }
        }//if(getIntent().getData() != null)


            // The spinner cycles through the four holo blue shades, and the slingshot distance is
            // set to 100 pixels.
            swipeRefresh = findViewById(R.id.swipeRefresh);
            // Add color scheme colors to the swipe refresh
            swipeRefresh.setColorScheme(android.R.color.holo_blue_light,
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_blue_dark);

            // When the last load failed, onReceivedError has already replaced the page with blank
            // data, so the pull goes back in history rather than reloading.
            refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (loadSucceeded) {
                        mainWebView.reload();
                    }else{ // kembali ke URL sebelumnya
                        mainWebView.goBack();
                    }
                }
            };
            swipeRefresh.setOnRefreshListener(refreshListener);
            swipeRefresh.setSlingshotDistance(100);

        // Opened from a notification: the numeric id goes to handleNotification, a target URL
        // longer than two characters is stored as getReopenData, finishUntilLevel is set to 1, and
        // onResume runs at once to act on it.
        if((notification!=null) && (notification.length()>0)){ //started from a notification click
            library.handleNotification(getApplicationContext(),Integer.parseInt(notification));
            library.openDatabase(getApplicationContext());
            if(notificationUrl.length()>2){
                library.writeSetting("getReopenData",notificationUrl,"0");
            }
            library.writeSetting("finishUntilLevel","1","0");
            library.closeDatabase();

            onResume();

        }//non standard operation

        // On TIRAMISU and later, a missing POST_NOTIFICATIONS permission is requested with code
        // 12368; onRequestPermissionsResult has no case for that code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (b.g.e.a_2.a(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        12368);
            }

        }

    }//onCreate
    private boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    }//onPostCreate

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate so broadcasts stop reaching a destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Client of the secondary webView only; it loads every intercepted URL in place, without the
     * routing of the main client.
     */
    private class HelloWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Online, normal caching applies. Offline, cached copies are served even when stale,
            // and the network is tried only for pages that are not cached.
            if(library.isOnline(getApplicationContext())){
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }else{
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            super.onPageStarted(view, url, favicon);

            // Any playing media is released whenever this view begins a page.
            releasePlayer(mediaPlayer);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        /**
         * The failed view is blanked, loadSucceeded turns false so the next onResume or pull goes
         * back, and webView is blanked again; since this client serves only webView, both calls
         * hit the same view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.loadData("", "text/html", "UTF-8");
            loadSucceeded = false;

            webView.loadData("","text/html; charset=UTF-8",null);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Every navigation is loaded in the same view and marked as successful; returning true
         * keeps the WebView from also loading it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            releasePlayer(mediaPlayer);
            loadSucceeded = true;
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Returns the orientation tag as text: "0" when the file cannot be opened, or null when the
     * tag is absent.
     */
    public String readImageOrientation(String path){
        String attribute = "0";

        try {
            ExifInterface exif = new ExifInterface(path);
            attribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        } catch (IOException e) {
            e.printStackTrace();
        }


        return attribute;

    }

    /**
     * Fetches product details for the link's product id and shares them as text together with the
     * first product image; with checkImage the text is also copied to the clipboard. A failure
     * before the request starts, such as a link with too few parts, falls back to sharing the raw
     * URL.
     */
    protected void shareProductLink(final String prodURL,final boolean checkImage){
        String[] params = library.split(prodURL,"/");

        try{
            // The product id is the fourth part of the split link with its last two characters
            // dropped, so a part "4521ab" gives "4521"; a part shorter than two characters throws
            // and leads to the fallback.
            String prodIDx = params[3].substring(0,params[3].length() - 2);

            // Below TIRAMISU, a denied storage check requests both permissions with code 1123 and
            // shows a toast, but the request below is still sent.
            if ( (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED  &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) || (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) ) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1123);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.shareFailed), Toast.LENGTH_LONG).show();
            }
            // The response is decoded from Base64 into "|"-separated, URL-decoded fields: 0 and 1
            // start the share text, 3 ends it after a blank line, and 2 lists image URLs separated
            // by "*".
            InetTrigger shareThread = new InetTrigger(getApplicationContext(), library.apiUrl + "getPI.cfm?vpp_id=" + prodIDx, true);
            shareThread.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                @Override
                public void onURLLoaded(String response, String encoding, String sender) {
                    if (encoding.contains("text")) {
                        String str64decoded = new String(Base64.decode(response, Base64.DEFAULT));
                        String[] decodedString = library.split(str64decoded, "|");
                        for(int z=0;z<decodedString.length;z++){
                            decodedString[z] = URLDecoder.decode(decodedString[z]);
                        }

                        // Clipboard text is the app name, ": ", fields 0 and 1 on separate lines,
                        // a blank line, then field 3.
                        if(checkImage){
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.obrovoProduct), getResources().getString(R.string.app_name) + ": " + decodedString[0] + "\n" + decodedString[1] + "\n\n" + decodedString[3]);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.copiedProdToClipboard), Toast.LENGTH_SHORT).show();
                        }
                        // An image field longer than three characters triggers a second request,
                        // for its first "*" entry.
                        if(decodedString[2].length()>3){

                            //Picture Handler

                            InetTrigger imgShare = new InetTrigger(getApplicationContext(),library.split(decodedString[2],"*")[0],true);
                            imgShare.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                                @Override
                                public void onURLLoaded(String response,String encoding,String sender) {

                                    // Only an image response is written. It is saved as PNG, where
                                    // quality 100 has no effect, under the fixed name
                                    // "dm_product.jpg" in the public Pictures folder, so each
                                    // share overwrites the previous file.
                                    if (encoding.contains("image")) {

                                        Bitmap bitmap = CommonLibrary.decodeBitmap(response);
                                        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                                        File myDir = new File(root);
                                        String fname = "dm_product.jpg";
                                        File file = new File(myDir, fname);
                                        try {
                                            FileOutputStream out = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.close();

                                            // Same authority as the other shares, with a read
                                            // grant for the receiving app.
                                            Uri photoURI = b.g.e.b_2.a(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file);

                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("image/*");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + ": " + decodedString[0] + "\n" + decodedString[1] + "\n\n" + decodedString[3]);
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            try {
                                                startActivity(sendIntent);
                                            } catch (Exception e) {
                                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (IOException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                }//onURLLoaded
                            });
                            imgShare.start();

                        }
                    }//on_text
                }//onURLLoaded
            });
            shareThread.start();

         }catch(Exception e1){

            // The fallback share sends only the original URL as EXTRA_TEXT and lets the system
            // pick a receiver; if none exists, the appNotInstalled toast is shown.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,prodURL);
                try{
                    startActivity(sendIntent);
                }catch(Exception e11){
                    Toast.makeText(this,getResources().getString(R.string.appNotInstalled),Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e2) {
                // Trace the exception
                e2.printStackTrace();
            }


         }//non-standard product URL

    }//shareProductLink

    /**
     * Same lookup as shareProductLink, but aimed at the single package set on the intent, with no
     * clipboard step and no fallback; a malformed link throws out of this method into its caller.
     */
    protected void shareToWhatsapp(final String prodURL){

        String[] params = library.split(prodURL,"/");
        // Fourth part of the split link minus its last two characters, as in shareProductLink.
        String prodIDx = params[3].substring(0,params[3].length() - 2);


        if ( (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED  &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) || (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) ) {

            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1123);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.shareFailed), Toast.LENGTH_LONG).show();
        }

        InetTrigger shareThread = new InetTrigger(getApplicationContext(), library.apiUrl + "getPI.cfm?vpp_id=" + prodIDx, true);
        shareThread.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
            @Override
            public void onURLLoaded(String response, String encoding, String sender) {
                if (encoding.contains("text")) {
                    String str64decoded = new String(Base64.decode(response, Base64.DEFAULT));
                    String[] decodedString = library.split(str64decoded, "|");
                    for(int z=0;z<decodedString.length;z++){
                        decodedString[z] = URLDecoder.decode(decodedString[z]);
                    }
                    // The image field is split on "*", and only its first URL is fetched, when it
                    // is longer than three characters.
                    String prodPictsLayer1 = decodedString[2];
                    String[] jPictHandler = library.split(prodPictsLayer1,"*");

                    if(jPictHandler[0].length()>3){

                        //Picture Handler
                        InetTrigger imgShare = new InetTrigger(getApplicationContext(),jPictHandler[0],true);
                        imgShare.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                            @Override
                            public void onURLLoaded(String response,String encoding,String sender) {

                                if (encoding.contains("image")) {

                                    Bitmap bitmap = CommonLibrary.decodeBitmap(response);
                                    String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                                    File myDir = new File(root);
                                    String fname = "dm_product.jpg";
                                    File file = new File(myDir, fname);
                                    try {
                                        FileOutputStream out = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.close();

                                        Uri photoURI = b.g.e.b_2.a(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file);

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        // With the package fixed, startActivity throws when that
                                        // app is not installed, and the catch below turns that
                                        // into the appNotInstalled toast.
                                        sendIntent.setPackage("com.whatsapp");
                                        sendIntent.setType("image/*");
                                        // Here the app name and the product name are joined by a
                                        // space rather than ": ".
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " " + decodedString[0] + "\n" + decodedString[1] + "\n\n" + decodedString[3]);
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        try {
                                            startActivity(sendIntent);
                                        } catch (Exception e) {
                                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }
                                }
                            }//onURLLoaded
                        });
                        imgShare.start();

                    }
                }//on_text
            }//onURLLoaded
        });
        shareThread.start();



    }//shareToWhatsapp

    /**
     * Works like shareProductLink, except that the image goes to the package set on the intent
     * with no text attached, and a malformed link only shows the failShare2Insta toast; the text
     * still goes to the clipboard when checkImage is set.
     */
    protected void shareToInstagram(final String prodURL,final boolean checkImage){
        String[] params = library.split(prodURL,"/");
        try{
            String prodIDx = params[3].substring(0,params[3].length() - 2);

            if ( (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED  &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) || (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED &&  Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) ) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1123);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.shareFailed), Toast.LENGTH_LONG).show();
            }
            InetTrigger shareThread = new InetTrigger(getApplicationContext(), library.apiUrl + "getPI.cfm?vpp_id=" + prodIDx, true);
            shareThread.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                @Override
                public void onURLLoaded(String response, String encoding, String sender) {
                    if (encoding.contains("text")) {
                        String str64decoded = new String(Base64.decode(response, Base64.DEFAULT));
                        String[] decodedString = library.split(str64decoded, "|");
                        for(int z=0;z<decodedString.length;z++){
                            decodedString[z] = URLDecoder.decode(decodedString[z]);
                        }

                        if(checkImage){
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getResources().getString(R.string.obrovoProduct), getResources().getString(R.string.app_name) + ": " + decodedString[0] + "\n" + decodedString[1] + "\n\n" + decodedString[3]);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.copiedProdToClipboard), Toast.LENGTH_SHORT).show();
                        }
                        if(decodedString[2].length()>3){

                            //Picture Handler

                            InetTrigger imgShare = new InetTrigger(getApplicationContext(),library.split(decodedString[2],"*")[0],true);
                            imgShare.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                                @Override
                                public void onURLLoaded(String response,String encoding,String sender) {

                                    if (encoding.contains("image")) {

                                        Bitmap bitmap = CommonLibrary.decodeBitmap(response);
                                        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                                        File myDir = new File(root);
                                        String fname = "dm_product.jpg";
                                        File file = new File(myDir, fname);
                                        try {
                                            FileOutputStream out = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                            out.close();

                                            Uri photoURI = b.g.e.b_2.a(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file);

                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            // Only EXTRA_STREAM is attached to this share.
                                            sendIntent.setPackage("com.instagram.android");
                                            sendIntent.setType("image/*");
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            try {
                                                startActivity(sendIntent);
                                            } catch (Exception e) {
                                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (IOException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                }//onURLLoaded
                            });
                            imgShare.start();

                        }
                    }//on_text
                }//onURLLoaded
            });
            shareThread.start();

        }catch(Exception e1){
            Toast.makeText(this,getResources().getString(R.string.failShare2Insta),Toast.LENGTH_SHORT).show();
        }//non-standard product URL

    }//shareToInstagram

    /**
     * Reports the "readbbappsa/?ainfo=" setting to the page's on_webfinished function. "0", which
     * onResume writes when startUrl is baseUrl + "bbappsa/?ainfo=", calls it with 0; "_NULL_"
     * calls nothing; any other value calls it with 1.
     */
    public void notifyWebFinished(){
        try{

            // Any exception here, including a null value, is printed, and the counters below are
            // still updated.
            library.openDatabase(getApplicationContext()); String viewPostedNews = library.readSetting("readbbappsa/?ainfo=").value; library.closeDatabase();

            if(viewPostedNews.equals("0")){
                mainWebView.loadUrl("javascript:on_webfinished(0)");
            }else{
                if(!viewPostedNews.equals("_NULL_")){
                    mainWebView.loadUrl("javascript:on_webfinished(1)");
                }
            }
        }catch(Exception vv1){
            vv1.printStackTrace();
        }

        // reopenCount returns to 0 only when pendingCount is 0, and pendingCount is zeroed on
        // every call.
        if(pendingCount > 0){
            reopenCount = reopenCount + 0;
        }else if (pendingCount == 0){
            reopenCount = 0;
        }
        pendingCount = 0;

    }//notifyWebFinished


    /**
     * Besides the system, logout, notification handling, login-status results and a dialog call
     * this directly, so every step below has to tolerate repeated runs.
     */
    @Override
    protected void onResume() {

        // notifyWebFinished sees the settings as they stand before this method writes the "read"
        // key below.
        notifyWebFinished();

        // A failed last load starts the spinner and runs the refresh listener, which goes back in
        // history.
        if(!loadSucceeded){
            swipeRefresh.setRefreshing(true);
            refreshListener.onRefresh();
        }

        // currentActivity is startUrl after the baseUrl prefix, so baseUrl + "bbappsa/?ainfo="
        // gives "bbappsa/?ainfo=", stored as "read" plus that with value "0". For "?ainfo=" and
        // "?other1=" pages this happens only while reopenCount is 0; a startUrl outside baseUrl
        // gives the key "read".
        String currentActivity = "";
        if (startUrl.startsWith(library.baseUrl)) { currentActivity = startUrl.substring(library.baseUrl.length(), startUrl.length()); }
        if((currentActivity.contains("?ainfo=")) || (currentActivity.contains("?other1="))){
            if(reopenCount == 0){
                library.openDatabase(getApplicationContext());
                library.writeSetting("read" + currentActivity,"0","0");
                library.closeDatabase();
            }
        }else{
            library.openDatabase(getApplicationContext());
            library.writeSetting("read" + currentActivity,"0","0");
            library.closeDatabase();
        }


        // A missing or non-numeric finishUntilLevel counts as 0. With instances stacked at levels
        // 1, 2 and 3 and the setting at 1, level 3 and then level 2 finish as each resumes, and
        // level 1 resets the setting to 0, ending the chain. A setting above this instance's level
        // is left as it is.
        library.openDatabase(getApplicationContext());  int finishUntilLevel = 0; try{ finishUntilLevel = Integer.parseInt(library.readSetting("finishUntilLevel").value); }catch (Exception e_){}; library.closeDatabase();
        if(finishUntilLevel>0){
            if( finishUntilLevel < intentLevel ){
                // super.onResume is still called before returning, because the platform throws
                // when an activity skips it.
                finish(); super.onResume(); return;
            }else if(finishUntilLevel == intentLevel){
                library.openDatabase(getApplicationContext());  library.writeSetting("finishUntilLevel","0","0");  library.closeDatabase();
            }
        }


        // getWebOpen names a page or URL to open once: the three keywords open their fixed pages,
        // and any other value except "_NULL_" that is longer than six characters is loaded as a
        // URL. The setting is then emptied so it does not fire again.
        try {
            library.openDatabase(getApplicationContext());
            String webOpenStr = library.readSetting("getWebOpen").value;
            library.closeDatabase();
            if(webOpenStr.equals("SHOPPINGCART")){
                openShoppingCart();
            }else if(webOpenStr.equals("SEARCH")){
                openSearch();
            }else if(webOpenStr.equals("WISHLIST")){
                openWishlist();
            }else if(!webOpenStr.equals("_NULL_")){
                if(webOpenStr.length()>6){
                    mainWebView.loadUrl(webOpenStr);
                }
            }//if stringtype
            library.openDatabase(getApplicationContext());
            library.writeSetting("getWebOpen", "", "0");
            library.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            library.openDatabase(getApplicationContext());
            try{
                // A reopen list containing "?gen2=" has the fixed entry text, including its
                // trailing comma, replaced by a space, and is written back.
                String dummyString = library.readSetting("getReopenData").value;
                if(dummyString.contains("?gen2=")){
                    dummyString = dummyString.replace("Berita dan Info|1|./?ainfo=|.|ic_1_06.png|res/st_bulletin_cpg.png,"," ");
                    library.writeSetting("getReopenData",dummyString,"0");
                }
            }catch(Exception edu){
                edu.printStackTrace();
            }

            // The list is split on ","; the first entry becomes reopenString and the rest are
            // joined back with commas, so "a,b,c" gives "a" and "b,c".
            String[] allSendArrays = library.split(library.readSetting("getReopenData").value,",");

            library.closeDatabase();
            String reopenString = allSendArrays[0];
            String runningString = "";
            if(allSendArrays.length>1){
                for(int i=1;i<allSendArrays.length;i++){
                    runningString += allSendArrays[i];
                    if(i<allSendArrays.length-1){
                        runningString += ",";
                    }
                }
            }

        }catch(Exception zz){
            zz.printStackTrace();
        }//getOpenData
        // Cookie syncing runs between onResume and onPause, where stopSync is called.
        CookieSyncManager.getInstance().startSync();
        // visible is false only for "?viewcomment" pages, so the receiver ignores their MANUAL
        // broadcasts and refreshes them only through its own "?viewcomment" check.
        if(startUrl.contains("?viewcomment")){visible = false;}else{visible = true;}


        super.onResume();

    }//onResume


    @Override
    protected void onStop() {
        // Playback is released and visible is cleared, so broadcasts that arrive while stopped are
        // ignored.
        releasePlayer(mediaPlayer);
        visible = false;
        super.onStop();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 56 acts: a granted location permission reloads the main page so its
        // geolocation request runs again and now reaches callback.invoke. Other codes take no
        // action.
        switch (requestCode) {
            case 56: { //for location
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mainWebView.reload();
                }
            }
            return;
            case 1123: {
                if (grantResults.length > 0) {
                    int granted = grantResults[0];
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases media and steps back in the main view's history, finishing only when there
        // is no history left. It is always consumed, while other keys return false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer(mediaPlayer);

            if (mainWebView.canGoBack()) {
                mainWebView.goBack();
            } else {
                finish();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Pairs with startSync in onResume.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    /**
     * Returning false lets touches continue to their normal handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Client of the main view: it drives the refresh spinner, refreshes the login state after each
     * page, and routes special links to native actions before loading ordinary ones in place.
     */
    private class HelloWebViewMainClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The keyboard is hidden on each new page, and the spinner is shown until the current
            // URL finishes or an error occurs.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            swipeRefresh.setRefreshing(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner stops only when the finished URL is the view's current one, so a finish
            // reported for another URL leaves it running.
            if(view.getUrl().equals(url)){
                swipeRefresh.setRefreshing(false);
            }

            // Each finished page asks getSC.cfm about the current token. The answer decodes from
            // Base64 into "|"-separated fields: a field 1 longer than one character marks the user
            // as logged in, with name from field 2 and thumbads from field 1; otherwise all three
            // settings become "0". onResume then reapplies the stored settings.
            InetTrigger getStatusThread = new InetTrigger(getApplicationContext(),library.apiUrl + "getSC.cfm?fbt=" + URLEncoder.encode(token),true);
            getStatusThread.setOnURLLoadedEventListener(new InetTrigger.OnURLLoadedEventListener() {
                @Override
                public void onURLLoaded(String response,String encoding,String sender) {
                    if (encoding.contains("text")) {
                        String str64decoded = new String(Base64.decode(response, Base64.DEFAULT));
                        String[] decodedString = library.split(str64decoded,"|");

                        if(decodedString[1].length()>1){
                            library.openDatabase(getApplicationContext());
                            library.writeSetting("islogin","1","0");
                            library.writeSetting("namauser",decodedString[2],"0");
                            library.writeSetting("thumbads",decodedString[1],"0");
                        }else{
                            library.openDatabase(getApplicationContext());
                            library.writeSetting("islogin","0","0");
                            library.writeSetting("namauser","0","0");
                            library.writeSetting("thumbads","0","0");
                        }
                        library.closeDatabase();

                        onResume();
                    }//on_str
                }//onURLLoaded

            });
            getStatusThread.start();

            // notifyWebFinished runs at once, without waiting for the status request.
            notifyWebFinished();
        }

        /**
         * Blanks the failing page, shows the check-internet toast, and sets loadSucceeded false so
         * a pull or onResume goes back. It also blanks the secondary view and stops the spinner.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.loadData("", "text/html", "UTF-8");
            Toast.makeText(HomeActivity.this,getResources().getString(R.string.app_name) + " : "  + getResources().getString(R.string.pleaseCheckInternet),Toast.LENGTH_SHORT).show();
            loadSucceeded = false;

            webView.loadData("","text/html; charset=UTF-8",null);
            swipeRefresh.setRefreshing(false);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Before any routing, media is released, loadSucceeded is reset and the spinner is shown.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            releasePlayer(mediaPlayer);
            loadSucceeded = true;
            swipeRefresh.setRefreshing(true);

            // A URL ending in the vnotif.cfm notification address, on TIRAMISU and later without
            // the notification permission, requests that permission with code 12368. The page then
            // loads with "&android_no_permission" appended, so the server sees that the permission
            // is missing.
            if (url.toLowerCase().endsWith("vnotif.cfm?viewNotifBuy=yes&frtd=yes".toLowerCase())) {
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (b.g.e.a_2.a(HomeActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            12368);
                    url += "&android_no_permission";
                }
            }



            if (url.equals("app://openAppSettingPage")) {
                library.openAppSettings(HomeActivity.this,getResources().getString(R.string.beforeAppSettingOpen));
                return true;
            }

            // Product detail links skip all routing below and go straight to the http-to-https
            // step and loadUrl.
            if(url.contains("vproddet.cfm?vpp_id=")){

            }else if(url.endsWith("#_OOS")){
                // A "#_OOS" or "&OOS=" suffix is removed, and the URL is opened in another app
                // with ACTION_VIEW, so ".../page#_OOS" opens ".../page".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("#_OOS",""))));
                return true;
            }else if(url.endsWith("&OOS=")){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("&OOS=",""))));
                return true;
            }else if (url.startsWith("tel:")){
                // Phone links open the dialer with the number filled in, without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }else if(url.startsWith("whatsapp://")){

                // This custom scheme goes to whatever app handles it; if none does, the exception
                // is ignored and nothing is loaded.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch(Exception andDMerr){

                }

                return true;
            }else if(url.contains("&scanqrcode")){
                // "&scanqrcode" opens the scanner activity with request code 5894, whose result
                // loads qrlink.cfm in the main view.
                Intent intentdetail = new Intent(getBaseContext(),qrcodescan.class);
                HomeActivity.this.startActivityForResult(intentdetail, 5894);
                return true;
            }else if (url.startsWith("gojek://")){
                // Same handling as the custom scheme above.
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch(Exception andDMErrX){

                }

                return true;
            }else if (url.startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        // only let web pages reach activities that accept browser links
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        // When no activity matches, the link's "browser_fallback_url" extra is
                        // used, only if it is http or https, by routing it through this same
                        // method.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                                shouldOverrideUrlLoading(view, fallbackUrl);
                            }

                        }

                        return true;
                    }
                } catch (Exception e) {


                    // A link that fails to parse returns false, leaving it to the WebView itself.
                    return false;
                }



            }else if(url.endsWith("http://blog.store.example/")){

            }else{
                // The share markers use the main view's current URL, the product page, not the
                // clicked link. For the general and the second-app shares, a Yes/No dialog decides
                // whether the text is also copied to the clipboard.
                if(url.toLowerCase().contains("http://shareandroid")){
                    final String shareUrl = mainWebView.getUrl().toString();
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked: also copy to clipboard
                                    shareProductLink(shareUrl,true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    shareProductLink(shareUrl,false);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(getResources().getString(R.string.copyProdToClipboard)).setTitle(getResources().getString(R.string.app_name)).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                    return true;
                }else if(url.toLowerCase().contains("http://sharewhatsappandroid")){
                    // This share goes straight out without a dialog.
                    final String shareUrl = mainWebView.getUrl().toString();
                    shareToWhatsapp(shareUrl);
                    return true;
                }else if(url.toLowerCase().contains("http://shareinstagramandroid")){

                    final String shareUrl = mainWebView.getUrl().toString();
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked: also copy to clipboard
                                    shareToInstagram(shareUrl,true);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    shareToInstagram(shareUrl,false);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(getResources().getString(R.string.copyProdToClipboardInsta)).setTitle(getResources().getString(R.string.app_name)).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                    return true;
                } else if (url.equals("app://openGoogleSignInPage")) {

                        // This link starts Google sign-in, whose result arrives with code 12673.
                        startGoogleSignIn();
                        return true;

                } else {
                    // Login pages and logout links first sign out of Google and then return false,
                    // so the WebView loads them itself and the https upgrade below is skipped.
                    if ( (url.toLowerCase().contains("/login.cfm")) || (url.toLowerCase().contains("login_succs.cfm?logout=yes")) ) {
                        signOutGoogle();
                        return false;
                    }
                }
            }//external LINK

            if (url.trim().startsWith("http://") && !library.isHttpAllowed()){
                url = url.trim().replace("http://","https://");
            }


            view.loadUrl(url);
            return true;
        }
    }//HelloWebViewMainClient

    /**
     * Shared by both views: it answers geolocation prompts, shows JavaScript alerts and confirms
     * as native dialogs, and opens the file chooser.
     */
    private class HelloWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Without fine location, the permission is requested with code 56 and callback is not
            // invoked now; the reload after a grant makes the page ask again. With permission, the
            // origin is allowed but not retained, so each new prompt checks again.
            if (b.g.e.a_2.a(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        56); // 56 requestCode for checking the value
            } else {
                callback.invoke(origin, true, false);
            } //permission checker

        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert has only OK and cannot be cancelled, so result.confirm always ends it and
            // the page's script continues.
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
            builder.setCancelable(false);
            builder.create().show();
            // Return true so that web view knows that browser has taken action
            // and web view shouldn't do anything on its own.
            return true;
        }
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK confirms and Cancel cancels, which the page's confirm() sees as true and false.
            new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }).create().show();
            return true;
        }
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


                // A callback still pending from an earlier chooser is answered with null first, so
                // that request does not stay open.
                if(chooserCallback != null) {
                    try {
                        chooserCallback.onReceiveValue(null);
                    } catch (Exception e) {
                    }
                }
                chooserCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // On M and later, a denied camera check, or a denied storage check below TIRAMISU,
                // shows a toast, requests all three permissions with code 111 and returns false;
                // chooserCallback already holds the new callback at that point.
                if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (b.g.e.a_2.a(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                        ((b.g.e.a_2.a(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) && Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) ||
                        ((b.g.e.a_2.a(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) && Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU) )
                    {
                        // Permission is not granted
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.giveCamStoragePermission),Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                        return false;
                    }
                }//androidVersion >= M

                // The camera option is offered only when some app handles image capture and the
                // target file can be created.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        // The PhotoPath extra gets the value photoPath had before this call, since
                        // the field is reassigned just below.
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("ERR", getResources().getString(R.string.failed2SaveFile), ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Stored with the "file:" prefix so the 5462 branch can parse it straight
                        // into a URI when the camera returns no data.
                        photoPath = "file:" + photoFile.getAbsolutePath();

                        // The camera writes into this URI, built from the file under the "<package
                        // name>.provider" authority.
                        Uri photoURI = b.g.e.b_2.a(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                    } else {
                        takePictureIntent = null;
                    }
                }


                // The main chooser entry picks any openable file. The camera intent, when present,
                // is offered beside it as an initial intent, and an empty array leaves only the
                // picker.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE,getResources().getString(R.string.chooseFile));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Answered in the 5462 branch of onActivityResult; returning true tells the
                // WebView that chooserCallback will be called.
                startActivityForResult(chooserIntent, 5462);

                return true;


        }


    }//HelloWebChromeClient
    /**
     * Adapter created without items: isEnabled treats an item whose code is -1 as disabled, and
     * getView hands back the recycled view unchanged.
     */
    public class SampleAdapter extends ArrayAdapter<SampleItem> implements View.OnClickListener {
        HomeActivity activity;

        protected SampleAdapter(){
            super(HomeActivity.this,0);
        }

        @Override
        public void onClick(View v) {
            activity.setTitle("");
        }

        @Override
        public boolean isEnabled(int position) {
            // With a SampleItem at the position, only code -1 disables the row.
            SampleItem item = getItem(position);
            return item.code != -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

    }

    /**
     * A code of -1 marks an entry that SampleAdapter reports as disabled.
     */
    private class SampleItem {
        public int code;
    }

    /**
     * Renders String items in simple_spinner_item rows with 16sp gray (#555555) text; drop-down
     * rows also get a 35dp height and 7dp top, left and bottom padding. items, context and
     * activity must be set before use, since both views read them.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        String[] items;
        Context context;
        HomeActivity activity;
        protected SpinnerAdapter(){
            super(null,0);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // A recycled row is reused; a new one is inflated only when none is passed in.
            if (cnvtView == null) {
                cnvtView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, prnt, false);
            }
            TextView lblSpinerItem = cnvtView.findViewById(android.R.id.text1);
            lblSpinerItem.setText(items[position]);
            lblSpinerItem.setTextColor(Color.parseColor("#555555"));
            lblSpinerItem.setHeight( activity.library.dpToPx(activity.getApplicationContext(),35) );
            lblSpinerItem.setTextSize(16f);
            lblSpinerItem.setTop( activity.library.dpToPx(activity.getApplicationContext(),7) );
            lblSpinerItem.setPadding(activity.library.dpToPx(activity.getApplicationContext(),7),activity.library.dpToPx(activity.getApplicationContext(),7),0,activity.library.dpToPx(activity.getApplicationContext(),7));
            return cnvtView;
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            if (cnvtView == null) {
                cnvtView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, prnt, false);
            }
            TextView lblSpinerItem = cnvtView.findViewById(android.R.id.text1);
            lblSpinerItem.setText(items[position]);
            lblSpinerItem.setTextColor(Color.parseColor("#555555"));
            lblSpinerItem.setTextSize(16f);
            return cnvtView;
        }//getView
    }//SpinnerAdapter
    @Override
    public void onNothingSelected(AdapterView<?> parent) { return; }
    /**
     * The spinner's tag must hold a String[] whose entries line up with positions; the selected
     * entry is split on "|".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View child, int position, long id) {
        String[] parentArray = (String[])parent.getTag();
        String[] parts = library.split(parentArray[position],"|");
    }

}

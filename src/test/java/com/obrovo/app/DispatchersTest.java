/*
 * Robolectric tests of the GET and POST dispatchers against a local store server. A Recorder takes
 * the place of an activity that receives HTTPRequestCallback by reflection. GET answers are cached
 * in the settings store under the lower-cased path and served from there unless forced; failures
 * and offline calls report "_ERROR_". POSTs turn a "<^>"-separated spec into multipart fields and
 * files. AsyncTasks run inline, and each helper waits for exactly one new callback.
 */
package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DispatchersTest extends StoreTestSupport {
    /** A callback target as the dispatchers call it, by reflection. */
    public static class Recorder {
        /**
         * Each entry holds the response, the content type and the sender, in callback order.
         */
        final List<String[]> calls = new ArrayList<>();

        public void HTTPRequestCallback(String response, String contentType, String sender) {
            calls.add(new String[]{response, contentType, sender});
        }

        String text(int call) {
            // Responses arrive Base64-encoded, so this returns the decoded UTF-8 text of the given
            // call.
            return new String(Base64.decode(calls.get(call)[0], Base64.DEFAULT), StandardCharsets.UTF_8);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @Before
    public void tasksInline() {
        // Any AsyncTask the dispatchers start runs at once on the calling thread instead of a
        // background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void get(String url, boolean isForce) throws InterruptedException {
        // Counts the calls first, so the wait ends on this request's callback and not an earlier
        // one.
        int calls = recorder.calls.size();
        new URLHTTPDispatcher().dispatch(recorder, context, url, isForce);
        waitFor(() -> recorder.calls.size() == calls + 1);
    }

    @Test
    public void getAnswersFromTheCacheByLowerCasedPathUntilForced() throws Exception {
        String status = server.url() + "getSC.cfm?fbt=T1";
        get(status, false);
        assertEquals("0||", recorder.text(0));
        assertEquals(status, recorder.calls.get(0)[2]);
        Files.write(data, "signedin|T1|tia.png|Tia\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        get(server.url() + "GETSC.CFM?FBT=t1", false);
        assertEquals("the store would not know this path", "0||", recorder.text(1));
        get(status, true);
        assertEquals("1|tia.png|Tia", recorder.text(2));
        get(status, false);
        assertEquals("1|tia.png|Tia", recorder.text(3));
    }

    @Test
    public void aDispatcherUsedAgainBeforeItsAnswerKeepsEachAnswerWithItsUrl() throws Exception {
        URLHTTPDispatcher dispatcher = new URLHTTPDispatcher();
        String product = server.url() + "getPI.cfm?vpp_id=1002";
        // Both requests start before either answers; each callback must carry its own URL, and the
        // cache key is the lower-cased path after the server root.
        dispatcher.dispatch(recorder, context, product, true);
        dispatcher.dispatch(recorder, context, server.url() + "getSC.cfm?fbt=T1", true);
        waitFor(() -> recorder.calls.size() == 2);
        assertEquals(product, recorder.calls.get(0)[2]);
        assertEquals(recorder.calls.get(0)[0], setting("getpi.cfm?vpp_id=1002"));
    }

    @Test
    public void aFailedGetIsReportedAndNotCached() throws Exception {
        get(server.url() + "missing.cfm", false);
        assertEquals("_ERROR_", recorder.calls.get(0)[0]);
        assertEquals("_ERROR_", recorder.calls.get(0)[1]);
        // Nothing was stored for the failed path, so the store reads its "_NULL_" marker.
        assertEquals("_NULL_", setting("missing.cfm"));
    }

    @Test
    public void offlineGetsErrorAndTheToastAtMostOnceInTenSeconds() throws Exception {
        // With no active network, every request that follows counts as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        get(server.url() + "bbappsA/", false);
        get(server.url() + "bbappsA/", false);
        assertEquals("_ERROR_", recorder.calls.get(1)[0]);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(context.getString(R.string.pleaseCheckInternet)));

        // Backdating the last no-connection time by just over ten seconds lets the toast show
        // again.
        saveSetting("lastNoConnection", String.valueOf(System.currentTimeMillis() - 10001));
        get(server.url() + "bbappsA/", false);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private void post(String url, String spec) throws InterruptedException {
        int calls = recorder.calls.size();
        new PostURLHTTPDispatcher().dispatch(recorder, context, url, spec, "upload-1");
        waitFor(() -> recorder.calls.size() == calls + 1);
    }

    @Test
    public void postSendsFieldsAndFilesAsMultipart() throws Exception {
        File photo = File.createTempFile("photo", ".txt");
        Files.write(photo.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // Parts are split on "<^>"; a field part is field=name=URL-encoded value and a file part
        // is file=name=path. The echo reports the file as its name and byte length, 5 for "hello".
        post(server.url() + "upload.cfm", "field=title=Big%20Rex<^>file=photo=" + photo.getAbsolutePath());
        assertEquals("title=Big Rex\nphoto=" + photo.getName() + ":5\n", recorder.text(0));
        assertTrue(recorder.calls.get(0)[1].startsWith("text/plain"));
        assertEquals("upload-1", recorder.calls.get(0)[2]);
    }

    @Test
    public void aRefusedPostGivesNull() throws Exception {
        post(server.url() + "nothing.cfm", "field=a=1");
        // A reply the server refuses gives null body and type, unlike the "_ERROR_" of a failure,
        // and still carries the sender.
        assertArrayEquals(new String[]{null, null, "upload-1"}, recorder.calls.get(0));
    }

    @Test
    public void aBadPartOrAddressGivesError() throws Exception {
        // An empty field name and an unknown URL scheme both fail before any answer.
        post(server.url() + "upload.cfm", "field==x");
        post("no-such-scheme://upload", "field=a=1");
        assertEquals("_ERROR_", recorder.calls.get(0)[0]);
        assertEquals("_ERROR_", recorder.calls.get(1)[1]);
    }

    @Test
    public void splitStringSkipsEmptyPiecesButKeepsTheTail() {
        PostURLHTTPDispatcher dispatcher = new PostURLHTTPDispatcher();
        // The empty piece between two delimiters is dropped, but the empty tail after the last
        // delimiter stays.
        assertArrayEquals(new String[]{"a", "b", ""}, dispatcher.splitString("a<^><^>b<^>", "<^>"));
        assertArrayEquals(new String[0], dispatcher.splitString(null, "|"));
    }
}

/*
 * Builds a multipart/form-data body from a packed string of fields and files, POSTs it on a
 * background AsyncTask, and reports the outcome by reflection to an object the caller supplies.
 * dispatch stores the callback target, context and tag on this instance, then starts an inner task
 * that keeps a reference back to it and reads those fields before and after the network work. The
 * packed string is split on "<^>" into parts, and each part is split on "=" into kind, name and
 * value. Kind "file" attaches the file at that path, and kind "field" attaches a URL-decoded text
 * value. The whole body is buffered in memory before the connection opens, and the response comes
 * back Base64-encoded with its content type, or with "_ERROR_" in both on any exception.
 */
package com.obrovo.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

public class PostURLHTTPDispatcher {
    Object callbackTarget;
    Context context;
    String callbackTag;
    /**
     * The task copies this in onPreExecute, which runs inside execute, so changes made after
     * dispatch returns do not reach a request already started.
     */
    String agentSuffix = "";
    /**
     * The method is looked up with getDeclaredMethod, so it must be declared by the target's own
     * class and take three String parameters: data, content type and tag.
     */
    String callbackMethodName = "HTTPRequestCallback";
    private CommonLibrary library = new CommonLibrary();
    public PostURLHTTPDispatcher (){}
    /**
     * Every call overwrites the target, context and tag on this instance, and the task reads them
     * again when it finishes, so the values from the latest dispatch are the ones used for the
     * callback.
     */
    public void dispatch(Object callback, Context cb, String url, String postData, String tag){
        callbackTarget = callback;
        context = cb;
        callbackTag = tag;
        HTTPDispatcher currentTask = new HTTPDispatcher();
        currentTask.owner = this;
        // params[0] is the URL and params[1] is the packed post data.
        currentTask.execute(new String[]{url, postData});
    }

    /**
     * Runs one request; owner supplies the library, the context, the callback target and the tag.
     */
    private class HTTPDispatcher extends AsyncTask<String, Integer, String> {
        String responseData;
        String contentType;
        String agentSuffix;
        PostURLHTTPDispatcher owner;
        @Override
        protected String doInBackground(String... params) {
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Must match the boundary named in the Content-Type header set before the body is
            // sent.
            String boundary = "**VLPOSTDATA**";
            String postData[] = null;
            if(params[1] != null) {
                // For example "field=n=x<^>file=p=/sdcard/a.jpg" gives two parts, and the second
                // splits into "file", "p" and "/sdcard/a.jpg". A "=" inside a value would split it
                // further, but field values are URL-decoded later, so an encoded value keeps its
                // "=" out of the split.
                postData = owner.splitString(params[1], "<^>");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                for (int f = 0; f < postData.length; f++) {
                    String elements[] = owner.splitString(postData[f], "=");
                    if (elements[0].equals("file")) {
                        // Each part opens with "--", the boundary and CRLF.
                        bos.write((twoHyphens + boundary + lineEnd).getBytes());

                        FileInputStream mFileInputStream;
                        String filePath = elements[2];


                        File sourceFile = new File(filePath);
                        mFileInputStream = new FileInputStream(sourceFile.getAbsolutePath());
                        final String mimeType = PostURLHTTPDispatcher.getMimeType(filePath);

                        // The filename sent is only the last path component of the file.
                        bos.write(("Content-Disposition: form-data; name=\""+elements[1]+"\";filename=\""+ sourceFile.getName()+ "\"" + "\r\n").getBytes());
                        bos.write(("Content-Type: "+mimeType+"" + "\r\n").getBytes());
                        bos.write(("Content-Transfer-Encoding: binary" + lineEnd).getBytes());
                        bos.write("\r\n".getBytes());

                        int bytesAvailable = mFileInputStream.available();
                        int maxBufferSize = 1024 * 1024;
                        // available() estimates how many bytes can be read without blocking, and
                        // each chunk is capped at 1 MiB, so a 3 MiB file is read as three 1 MiB
                        // chunks.
                        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        byte[] buffer = new byte[bufferSize];
                        // read file and write it into form...
                        int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                        // The loop stops when a read returns 0 or -1; once available() reports 0,
                        // the next read asks for 0 bytes and returns 0.
                        while (bytesRead > 0) {
                            bos.write(buffer, 0, bytesRead);
                            bytesAvailable = mFileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
                        }
                        // The CRLF ends this part's content before the next boundary line.
                        bos.write(lineEnd.getBytes());
                        // close streams
                        mFileInputStream.close();

                    } else if (elements[0].equals("field")) {
                        bos.write((twoHyphens + boundary + lineEnd).getBytes());
                        bos.write(("Content-Disposition: form-data; name=\""+elements[1]+"\""+"\r\n").getBytes());
                        bos.write("\r\n".getBytes());
                        // The single-argument decode uses the platform default charset, so "a%20b"
                        // or "a+b" becomes "a b".
                        bos.write((URLDecoder.decode(elements[2]) + "\r\n").getBytes());
                    }

                }

                // A boundary followed by "--" marks the end of the body.
                bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

                byte[] buffer2 = bos.toByteArray();

                bos.flush();


                // When the override flag is on and the URL starts with defaultBaseUrl, that prefix
                // is swapped for overrideBaseUrl and the rest is kept, so prefix P plus "/x"
                // becomes override Q plus "/x".
                if(params[0].startsWith(owner.library.defaultBaseUrl) && owner.library.useOverrideBaseUrl ){
                    params[0] = owner.library.overrideBaseUrl + params[0].substring(owner.library.defaultBaseUrl.length(),params[0].length());
                }

                URL url = new URL(params[0]);

                HttpURLConnection conn = (HttpURLConnection)url.openConnection();

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Use a post method.
                String cookieString = "";
                // A failure reading cookies is only printed, and the request goes on with the
                // empty cookie string.
                try {
                    CookieManager cm = CookieManager.getInstance();
                    cm.setAcceptCookie(true);
                    // The cookies are taken for library.siteUrl, not for the host of the request
                    // URL.
                    cookieString = cm.getCookie(owner.library.siteUrl);
                }catch (Exception sdf){
                    System.out.println(sdf.getMessage());
                }
                conn.setRequestProperty("Cookie",cookieString);
                conn.setRequestMethod("POST");
                // Holds the system agent, the device info Base64-encoded and then URL-encoded, the
                // library version, and agentSuffix at the end.
                conn.setRequestProperty("User-Agent", System.getProperty("http.agent") + ";Android;mobile;" +"VEELABSJAVA/1.0/" + URLEncoder.encode(Base64.encodeToString(owner.library.getDeviceInfo(owner.context).getBytes(),Base64.DEFAULT))  + "; Mobile;ver" + owner.library.version+ "; "+agentSuffix);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(conn.getOutputStream());

                int maxBufferSize = 8192;
                int index = 0;
                // Writes the body in 8192-byte chunks and shrinks the last one, so 20000 bytes go
                // out as 8192, 8192 and 3616.
                while (index < buffer2.length) {
                    if ((index + maxBufferSize) > buffer2.length) {
                        maxBufferSize = buffer2.length - index;
                    }

                    request.write(buffer2, index, maxBufferSize);
                    index = index + maxBufferSize;
                }

                request.flush();
                bos.close();
                request.close();

                // Only a 200 reads the body. Any other code leaves responseData and contentType
                // null, and the callback still runs with those nulls.
                int serverResponseCode = conn.getResponseCode();
                if(serverResponseCode == 200){
                    ByteArrayOutputStream baos;
                    InputStream is = conn.getInputStream();

                    byte[] read = new byte[8192];
                    int count;
                    baos = new ByteArrayOutputStream();
                    //now while read successfully store it in Bytearray
                    while ((count = is.read(read)) != -1) {
                        baos.write(read, 0, count);
                    }
                    is.close();
                    // Base64.DEFAULT inserts line breaks in the encoded text.
                    responseData = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
                    contentType = conn.getContentType();
                }
                conn.disconnect();
            } catch (Exception e) {
                // Any exception from file reading, URL parsing or connection I/O ends up here.
                responseData = "_ERROR_";
                contentType = "_ERROR_";
            }

            return responseData;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // On either path the callback receives the data, the content type and the tag given to
            // dispatch. Reflection errors, including a missing method, are only printed.
            try {
                if (responseData == "_ERROR_") {
                    owner.callbackTarget.getClass().getDeclaredMethod(owner.callbackMethodName, new Class[]{String.class,String.class,String.class}).invoke(owner.callbackTarget, responseData, contentType, owner.callbackTag);
                } else {

                    owner.callbackTarget.getClass().getDeclaredMethod(owner.callbackMethodName, new Class[]{String.class,String.class,String.class}).invoke(owner.callbackTarget, responseData, contentType, owner.callbackTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; this field shadows the outer one, so
            // the header uses the copied value.
            agentSuffix =  owner.agentSuffix;
            super.onPreExecute();
        }
    }


    // Splits the input string on the delimiter; empty parts between
    // consecutive delimiters are skipped, the trailing part is always kept
    public String[] splitString(String str, String delimiter){

        // Returned unchanged when an exception is caught, for example when str is null, so callers
        // get an empty array rather than an exception.
        String strArray[] = new String[0];
        try{
            Vector strVector = new Vector();

            int posold = 0;
            int pos = str.indexOf(delimiter);

            while (pos != -1) {
                // A part is kept only when it is non-empty. "a<^><^>b" gives ["a","b"], and "<^>a"
                // gives ["a"] because the leading delimiter's empty part is skipped.
                if(pos>posold)strVector.addElement(new String(str.substring(posold, pos)));
                posold = pos + delimiter.length();
                pos = str.indexOf(delimiter, posold);


            }

            // "a<^>" therefore gives ["a",""], and an input with no delimiter gives a one-element
            // array holding the whole string.
            strVector.addElement(new String(str.substring(posold, str.length())));

            strArray = new String[strVector.size()];
            for (int i = 0; i < strVector.size(); i++) {
                strArray[i] = strVector.elementAt(i).toString();
            }
        }catch(Exception ex){

        }
        return strArray;
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Returns null when the extension has no known MIME type.
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

}

/*
 * Fetches images into an on-disk cache and posts JSON to a server over HTTP. A cached image is
 * named by the MD5 hash of its URL plus the URL's extension. loadDrawable tries loadCachedDrawable
 * first and downloads only on a miss, writing to the same two directories the lookup later checks.
 * sendPost sends the JSON as a "content" form field, deflate-compressed when configured. It passes
 * the response body to convertStreamToString, inflating it first when the server marks it as
 * deflate. Caught failures are logged and produce a null result.
 */
package com.solsalio.Public;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkUtils {
    private final static String logTag = ExchangeConstants.LOG_TAG + "_network";

    /**
     * Returns a drawable already on disk for the URL, or null. The shared cache directory is
     * checked before the app's private files directory, which are the two places loadDrawable
     * writes to. A null or empty URL skips the lookup, and any exception while hashing or decoding
     * is logged and leaves the result null.
     */
    public static Drawable loadCachedDrawable(Context context, String urlString) {
        Drawable cached = null;
        if (!(urlString == null || "".equals(urlString))) {
            try {
                String dotExtension = "";
                // Only a dot after the last slash starts the extension; a dot in the host name
                // does not.
                int location = urlString.lastIndexOf(".");
                if (location > urlString.lastIndexOf("/")) {
                    dotExtension = urlString.substring(location);
                }

                // Example: for a URL ending in /img/a.png, the name is the MD5 hash of the whole
                // URL followed by .png.
                String imageFileName = AppUtils.md5Hash(urlString) + dotExtension;
                cached = Drawable.createFromPath(ExchangeConstants.CACHE_DIR + imageFileName);
                // createFromPath gives null when the file is absent or can't be decoded, and that
                // null sends the lookup on to the private directory.
                if (cached == null) {
                    cached = Drawable.createFromPath(context.getFilesDir().getAbsolutePath() + "/" + imageFileName);
                }
            } catch (Exception e) {
                Logger.debug(logTag, e.getStackTrace().toString());
            }
        }
        return cached;
    }

    /**
     * Returns the image for the URL, downloading it into the cache on a miss. The result is null
     * for a null or empty URL, or when the download or decode fails. The network read blocks the
     * calling thread.
     */
    public static Drawable loadDrawable(Context context, String urlString) {
        Drawable cached = null;
        if (!(urlString == null || "".equals(urlString))) {
            String tempFileName;
            FileOutputStream fos;
            cached = loadCachedDrawable(context, urlString);
            if (cached == null) {
                File cacheFile = null;
                try {
                    String dotExtension = "";
                    int location = urlString.lastIndexOf(".");
                    if (location > urlString.lastIndexOf("/")) {
                        dotExtension = urlString.substring(location);
                    }

                    // The .tmp suffix keeps a partial download away from loadCachedDrawable, which
                    // looks only for the name without it. For example, HASH.png.tmp becomes
                    // HASH.png after the rename.
                    String tempExt = dotExtension + ".tmp";
                    tempFileName = AppUtils.md5Hash(urlString) + tempExt;
                    // Storage follows the lookup order: the external cache directory (created if
                    // absent) when storage is mounted, otherwise a private file opened through the
                    // context.
                    if (DeviceUtils.isExternalStorageMounted()) {
                        new File(ExchangeConstants.CACHE_DIR).mkdirs();
                        cacheFile = new File(ExchangeConstants.CACHE_DIR, tempFileName);
                        fos = new FileOutputStream(cacheFile);
                    } else {
                        fos = context.openFileOutput(tempFileName, Context.MODE_PRIVATE);
                        cacheFile = context.getFileStreamPath(tempFileName);
                    }

                    URL url = new URL(urlString);
                    URLConnection urlConn = url.openConnection();
                    InputStream is = (InputStream) urlConn.getContent();
                    byte[] buf = new byte[4096];
                    int read = is.read(buf);
                    while (read != -1) {
                        fos.write(buf, 0, read);
                        read = is.read(buf);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    // replace strips .tmp from the name, which yields the exact name
                    // loadCachedDrawable builds.
                    File realFile = new File(cacheFile.getParent(), cacheFile.getName().replace(".tmp", ""));
                    cacheFile.renameTo(realFile);
                    cached = Drawable.createFromPath(realFile.getAbsolutePath());
                } catch (Exception e) {
                    Logger.debug(logTag, e.getStackTrace().toString() + "urlString:\t" + urlString);
                    if (cacheFile != null && cacheFile.exists()) {
                        cacheFile.deleteOnExit();
                    }
                }
            }
        }
        return cached;
    }

    /**
     * Reads the whole stream as text, line by line, adding \n after each line. As a result, \r\n
     * endings become \n, a final newline appears even when the source had none, and an empty
     * stream gives "". Decoding uses the platform default charset. Returns null when reading or
     * closing throws IOException; any other throwable is rethrown after a close attempt.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line + "\n");
            }
            try {
                is.close();
            } catch (IOException e) {
                Logger.error(logTag, "Caught IOException in convertStreamToString()", e);
                return null;
            }
        } catch (IOException e) {
            Logger.error(logTag, "Caught IOException in convertStreamToString()", e);
            try {
                is.close();
            } catch (IOException closeError) {
                Logger.error(logTag, "Caught IOException in convertStreamToString()", closeError);
                return null;
            }
            return null;
        } catch (Throwable t) {
            try {
                is.close();
            } catch (IOException closeError) {
                Logger.error(logTag, "Caught IOException in convertStreamToString()", closeError);
                return null;
            }
            throw t;
        }
        return sb.toString();
    }

    /**
     * Posts the JSON and returns the response body, or null for a non-200 status, a response with
     * no entity, or a protocol or I/O failure. Connecting may block up to 10 s, and each read up
     * to 20 s.
     */
    public static String sendPost(String jsonString, String urlString) {
        String result = null;
        // A number from 0 to 999 tags the request and response log lines so they can be paired
        // when several posts interleave.
        int randomId = new Random().nextInt(1000);
        String newLine = System.getProperty("line.separator");
        Logger.debug(logTag, randomId + ":\trequest: " + urlString + newLine + jsonString);
        HttpPost request = new HttpPost(urlString);
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        HttpClient client = new DefaultHttpClient(httpParameters);
        try {
            String content;
            if (ExchangeConstants.DATA_COMPRESS) {
                // The compressed body carries the same "content=" prefix but is not URL-encoded.
                // Its length comes from DeviceUtils.compressedBytes, which compressString is
                // expected to set.
                byte[] zipBytes = DeviceUtils.compressString("content=" + jsonString);
                request.addHeader("Content-Encoding", "deflate");
                request.setEntity(new InputStreamEntity(new ByteArrayInputStream(zipBytes), DeviceUtils.compressedBytes));
            } else {
                // Uncompressed path: the form entity URL-encodes the JSON in UTF-8 as content=...,
                // the same field name the compressed body carries.
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("content", jsonString));
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            }
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity responseEntity = response.getEntity();
                if (responseEntity != null) {
                    InputStream inputStream = responseEntity.getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Only a Content-Encoding of deflate, in any letter case, triggers inflation.
                    // A missing header or any other value is read as plain text.
                    if (contentEncoding == null || !contentEncoding.getValue().equalsIgnoreCase("deflate")) {
                        content = convertStreamToString(inputStream);
                    } else {
                        content = convertStreamToString(new InflaterInputStream(inputStream));
                    }
                    Logger.debug(logTag, randomId + ":\tresponse: " + newLine + content);
                    result = content;
                }
            } else {
                Logger.warn(logTag, randomId + ":\tFailed to send message." + urlString);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.warn(logTag, randomId + ":\tClientProtocolException,Failed to send message." + urlString, e);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn(logTag, randomId + ":\tIOException,Failed to send message." + urlString, e);
            return result;
        }
        return result;
    }
}

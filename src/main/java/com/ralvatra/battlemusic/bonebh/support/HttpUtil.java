/*
 * Static HTTP helpers for AsyncTask work. downloadBitmap and downloadText read a URL while polling
 * the given task for cancellation. fetchText reads a URL to its end with no task. getNetworkType
 * classifies the active connection. Each download helper opens its own HttpURLConnection,
 * disconnects it in finally, and closes its streams through closeQuietly.
 */
package com.ralvatra.battlemusic.bonebh.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Buffers the whole body in memory, then decodes it. Returns null if the task is already
     * cancelled, on an IOException, or when the bytes cannot be decoded as an image. If the task
     * is cancelled mid-download, the bytes read so far are still passed to the decoder.
     */
    public static Bitmap downloadBitmap(String url,AsyncTask task) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        byte[] byteArray=null;
        Bitmap bitmap = null;
        try {
            if (task.isCancelled()) {
                return null;
            }
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
            urlConnection.setDoInput(true);
            // Only the connect phase is bounded, at 5 seconds; no read timeout is set.
            urlConnection.setConnectTimeout(5000);
            inStream = new BufferedInputStream(urlConnection.getInputStream(), 4096);
            ByteArrayOutputStream byteArrayStream=new ByteArrayOutputStream();
            outStream =new BufferedOutputStream(byteArrayStream, 4096);
            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = inStream.read(buffer)) != -1) {
                if (task.isCancelled()) {
                    break;
                }
                outStream.write(buffer, 0, readBytes);
            }
            // Flushing moves the last buffered bytes into byteArrayStream before they are copied
            // out.
            outStream.flush();
            byteArray=byteArrayStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                byteArray.length);
        } catch (IOException ioexception) {
            closeQuietly(inStream);
            closeQuietly(outStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return null;
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
            if (urlConnection != null) {
                 urlConnection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Reads the body as GB2312 text. A null or empty url returns "" without connecting, and any
     * exception also returns "". If the task is cancelled, reading stops and the text read so far
     * is returned.
     */
    public static String downloadText(String url,AsyncTask task) {
        HttpURLConnection urlConnection = null;
        InputStreamReader inReader = null;
        StringBuilder stringBuilder = null;
        String content="";
        try {
            if (url == null || "".equals(url)) {
                return "";
            }
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection
                .setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");

            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(5000);
            inReader = new InputStreamReader(urlConnection.getInputStream(),
                "GB2312");

            stringBuilder = new StringBuilder(4096);
            char[] buffer = new char[4096];
            int readChars;
            do {
                // Reads at most 1024 chars per call into the 4096-char buffer; a read of zero
                // chars also ends the loop.
                readChars = inReader.read(buffer, 0, 1024);
                if (readChars <= 0 || task.isCancelled()) {
                    break;
                }
                stringBuilder.append(buffer, 0, readChars);
            } while (true);
            content = stringBuilder.toString();
        } catch (Exception e) {
            content="";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            closeQuietly(inReader);
        }

        return content;
    }

    /**
     * Works like downloadText, but decodes UTF-8, has no cancellation check or connect timeout,
     * and fills the whole buffer per read. Any exception, including a null url, gives "".
     */
    public static String fetchText(String url) {
        HttpURLConnection urlConnection = null;
        InputStreamReader inReader = null;
        StringBuilder stringBuilder = null;
        String content="";
        try{
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection
                .setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");

            urlConnection.setDoInput(true);
            inReader = new InputStreamReader(
                urlConnection.getInputStream(), "utf-8");

            stringBuilder = new StringBuilder(4096);
            char[] buffer = new char[4096];
            int readChars;
            do {

                readChars = inReader.read(buffer, 0, buffer.length);
                if (readChars > 0) {
                    stringBuilder.append(buffer, 0, readChars);
                    continue;
                }

                // content is assigned only once the stream reports its end, so an exception
                // mid-read discards the partial text.
                content = stringBuilder.toString();
                break;
            } while (true);
        } catch (Exception e) {
            content="";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            closeQuietly(inReader);
        }

        return content;
    }

    /**
     * Close failures are swallowed so cleanup in finally cannot throw over the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioexception) {
            }
        }
    }

    /**
     * Returns 1 for mobile, 2 for Wi-Fi, and 0 for no network or any other type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectmanager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectmanager == null)
            return 0;
        NetworkInfo networkinfo = connectmanager.getActiveNetworkInfo();
        if (networkinfo == null)
            return 0;
        if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE)
            return 1;
        return networkinfo.getType() != ConnectivityManager.TYPE_WIFI ? 0 : 2;
    }

}

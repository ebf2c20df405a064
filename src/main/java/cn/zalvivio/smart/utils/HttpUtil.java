package cn.zalvivio.smart.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calsalio.basic.constact.AppGlobalHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP for the shoe catalogue and its images; call it off the main thread. The fixed
 * hosts the screens name are replaced by the setting smart.shoe.host (default: the cloud host of
 * AppGlobalHost), keeping path and query.
 */
public class HttpUtil {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * POSTs json and returns the response body, or null on any failure.
     */
    public static String doPostWithJson(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("HttpUtil", "doPostWithJson " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Downloads and decodes an image, or null on any failure.
     */
    public static Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = readAll(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Log.e("HttpUtil", "getBitmap " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(localUrl(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** The url with its scheme and host replaced by the setting smart.shoe.host. */
    static String localUrl(String url) {
        String host = System.getProperty("smart.shoe.host");
        if (TextUtils.isEmpty(host)) {
            host = AppGlobalHost.getHost();
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        return host + uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

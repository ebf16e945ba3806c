package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP on a worker thread; the callback runs on the main thread with the response body,
 * the network-error text when the connection fails or times out, or "" for a bad URL or other error.
 */
public class HttpUtils {

    static final String NET_ERROR = "您当前网络不佳，请稍后再试";

    static final int DEFAULT_TIMEOUT = 10000;

    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * GET url, with "?" + params appended when params is not empty.
     */
    public static void asyncGet(String url, String params, Callable<String> callable) {
        String fullUrl = (params == null || params.isEmpty()) ? url : url + "?" + params;
        request(fullUrl, null, null, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, callable);
    }

    /**
     * POST the map form-encoded.
     */
    public static void asyncPost(String url, Map<String, Object> params, Callable<String> callable) {
        request(url, toForm(params), FORM, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, callable);
    }

    /**
     * POST the string as the form body, as is (e.g. "params=<encoded json>").
     */
    public static void asyncPost(String url, String params, Callable<String> callable) {
        request(url, params, FORM, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, callable);
    }

    /**
     * POST the map form-encoded with the given timeouts. headers: the callers pass null; not used.
     */
    public static void asyncPost(String url, Map<String, Object> params, Map<String, String> headers,
                                 int connectTimeout, int readTimeout, Callable<String> callable) {
        request(url, toForm(params), FORM, connectTimeout, readTimeout, callable);
    }

    /**
     * URL-encodes a value as UTF-8.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toForm(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(encode(entry.getKey())).append("=").append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    /**
     * Does the request on a new thread: GET when body is null, else POST body with contentType.
     */
    static void request(final String url, final String body, final String contentType,
                        final int connectTimeout, final int readTimeout, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    result = read(in);
                } catch (MalformedURLException e) {
                    result = "";
                } catch (IOException e) {
                    result = NET_ERROR;
                } catch (Exception e) {
                    result = "";
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(answer);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

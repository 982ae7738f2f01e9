// Stand-in for xUtils' HttpUtils (com.lidroid.xutils): sends one request with HttpURLConnection on a
// worker thread and reports the answer on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike xUtils, send returns no handler to cancel the request, and each request gets a new thread
 * rather than a pooled one. A non-2xx answer reaches onFailure with no status code, only the text
 * "HTTP <code> <message>".
 */
public class HttpUtils {

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (String[] header : params.getHeaders()) {
                            conn.addRequestProperty(header[0], header[1]);
                        }
                        if (params.getContentType() != null) {
                            conn.setRequestProperty("Content-Type", params.getContentType());
                        }
                        if (params.getBodyEntity() != null) {
                            conn.setDoOutput(true);
                            OutputStream out = conn.getOutputStream();
                            params.getBodyEntity().writeTo(out);
                            out.close();
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        body = read(conn.getInputStream());
                    } else {
                        error = new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    error = new HttpException(e.toString(), e);
                }
                final String result = body;
                final HttpException exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception == null) {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        } else {
                            callBack.onFailure(exception, exception.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

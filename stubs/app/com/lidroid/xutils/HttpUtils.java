/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HTTP(S) requests over
 * HttpURLConnection with the given connect and read timeout. send() runs the request on a
 * background thread and calls back on the main looper; sendSync() blocks.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final int timeout;

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread and returns nothing, unlike xUtils, whose send returns
        // an HttpHandler through which the caller can cancel the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseStream stream = sendSync(method, url, params);
                    final String body;
                    try {
                        body = stream.readString();
                    } finally {
                        stream.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        }
                    });
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e));
                } catch (HttpException e) {
                    fail(main, callBack, e);
                }
            }
        }, "HttpUtils").start();
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (params != null && method == HttpRequest.HttpMethod.POST) {
                byte[] body = params.getBody().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                String message = "HTTP " + status + " " + conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(message);
            }
            return new ResponseStream(conn.getInputStream());
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}

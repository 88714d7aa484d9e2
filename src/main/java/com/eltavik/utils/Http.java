/*
 * Builds a request from a URL, a method and parameters, sends it on the shared client, and settles
 * the returned promise from OkHttp's callback. A 2xx body fulfills it as a string. Any other
 * status rejects it with an HttpError carrying an in-memory copy of the body. A transport or read
 * failure rejects it with the IOException.
 */
package com.eltavik.utils;

import android.os.Handler;
import android.os.Looper;

import com.darylteo.rx.promises.java.Promise;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * Sends requests on OkHttp's background threads and settles each promise on the main thread, where
 * the callers touch views and create Handlers. One client and one cookie store serve the whole
 * process, so the session cookie set at signin goes with every later request.
 */
public class Http {
    /**
     * Sent as the User-Agent header on every request built here.
     */
    public static final String USER_AGENT = "Eltavik/1.0 (Android)";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls create only one client and one cookie store.
     * CookiePolicy.ACCEPT_ALL keeps every cookie the server sets.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        return client;
    }

    /**
     * Fulfills with the body of a 2xx answer; rejects with an HttpError for any other status, or
     * with the IOException when no answer came.
     */
    public static Promise<String> request(String url, Http$METHOD method, Map<String, String> params) {
        final Promise<String> promise = new Promise<String>();
        Request.Builder builder = new Request.Builder().header("User-Agent", USER_AGENT);
        if (method == Http$METHOD.POST) {
            RequestBody body;
            // A POST with no parameters still sends an empty body of the form type, because post()
            // needs a body.
            if (params == null || params.isEmpty()) {
                body = RequestBody.create(FORM, new byte[0]);
            } else {
                FormEncodingBuilder form = new FormEncodingBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                body = form.build();
            }
            builder.url(url).post(body);
        } else {
            // GET parameters become encoded query parameters. Example: a URL ending "news/" with
            // page=2 gives "news/?page=2".
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build());
        }

        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                settle(promise, null, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // Read before the bytes so it can be kept with the error body.
                MediaType contentType = body.contentType();
                byte[] bytes;
                try {
                    // bytes() reads the whole body and closes it. A failed read rejects the same
                    // way as a failed connection.
                    bytes = body.bytes();
                } catch (IOException e) {
                    settle(promise, null, e);
                    return;
                }
                if (response.isSuccessful()) {
                    // Uses the charset named in Content-Type, else UTF-8. Example: "text/html;
                    // charset=ISO-8859-1" decodes as Latin-1.
                    settle(promise, new String(bytes, contentType != null && contentType.charset() != null
                            ? contentType.charset() : Charset.forName("UTF-8")), null);
                } else {
                    // The copied bytes let callers read the error body after the connection is
                    // gone, as the signin screen does for the server's message.
                    settle(promise, null, new HttpError(response.code(), new ReadableBody(contentType, bytes)));
                }
            }
        });
        return promise;
    }

    /**
     * Posts to the main looper, so then and fail handlers run on the UI thread whichever OkHttp
     * thread called. A null error chooses fulfil.
     */
    private static void settle(final Promise<String> promise, final String body, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    promise.fulfill(body);
                } else {
                    promise.reject(error);
                }
            }
        });
    }

    /**
     * An answer's body kept in memory once the connection has closed; each read starts over.
     */
    private static class ReadableBody extends ResponseBody {
        private final MediaType contentType;
        private final byte[] bytes;

        ReadableBody(MediaType contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return bytes.length;
        }

        @Override
        public BufferedSource source() {
            // Each call wraps the bytes in a fresh Buffer, so the body can be read again.
            return new Buffer().write(bytes);
        }
    }
}

package com.eltavik.utils;

import com.squareup.okhttp.ResponseBody;

/**
 * A server answer outside 2xx. The body stays readable after the connection has closed.
 */
public class HttpError extends Exception {
    public int statusCode;
    /**
     * When built by Http, this body is held in memory, so string() still works after the
     * connection has closed.
     */
    public ResponseBody responseBody;

    public HttpError(int statusCode, ResponseBody responseBody) {
        // Example message: "HTTP 404".
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}

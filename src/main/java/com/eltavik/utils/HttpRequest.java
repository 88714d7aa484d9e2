package com.eltavik.utils;

import java.util.Map;

/**
 * A REST call before it is sent: the path under the REST base URL, its method and its parameters
 * (query parameters for GET, form fields for POST).
 */
public class HttpRequest {
    public final String path;
    public final Http$METHOD method;
    public final Map<String, String> params;

    /**
     * Params may be null. Note the argument order: method comes first here, though path is the
     * first field.
     */
    public HttpRequest(Http$METHOD method, String path, Map<String, String> params) {
        this.method = method;
        this.path = path;
        this.params = params;
    }

    /**
     * A GET request without parameters.
     */
    public HttpRequest(String path) {
        // With null params, Http.request adds no query string.
        this(Http$METHOD.GET, path, null);
    }
}
